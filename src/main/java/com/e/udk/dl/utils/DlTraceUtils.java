package com.e.udk.dl.utils;

import com.e.udk.foundation.utils.log.Logger;

/**
 * Traces of engine failures, written to the log.
 */
public final class DlTraceUtils {
    private static final String TAG = "DlTrace";

    private DlTraceUtils() {
    }

    /**
     * Reported by the image node when the host's loader fails.
     */
    public static void traceTemplateImageLoadFail(Object imageSrc, int errorCode, Exception error) {
        Logger.e(TAG, "image load failed, src=" + imageSrc + " code=" + errorCode, error);
    }
}
