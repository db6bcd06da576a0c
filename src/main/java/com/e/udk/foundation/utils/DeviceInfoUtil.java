package com.e.udk.foundation.utils;

import android.os.Environment;
import android.os.StatFs;

public final class DeviceInfoUtil {
    private DeviceInfoUtil() {
    }

    /**
     * @return free bytes of the internal storage, or -1 when they can't be read
     */
    public static long getAvailableSize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (Throwable t) {
            return -1;
        }
    }
}
