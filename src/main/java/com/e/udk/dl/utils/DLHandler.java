package com.e.udk.dl.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The engine's shared handler on the main thread.
 */
public final class DLHandler {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private DLHandler() {
    }

    public static Handler main() {
        return sMainHandler;
    }
}
