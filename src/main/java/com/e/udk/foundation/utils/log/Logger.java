/*
 * Writes SDK messages to the Android log, either under a caller's tag or under the fixed tag UDK.
 * Debug calls go through format, while error calls log the text as it is, with an optional
 * throwable.
 */
package com.e.udk.foundation.utils.log;

import android.util.Log;

/**
 * The SDK's log. A message is formatted only when arguments are given, so raw text may hold '%'.
 */
public final class Logger {
    private static final String TAG = "UDK";

    private Logger() {
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }

    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
