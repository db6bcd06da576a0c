package com.e.udk.foundation.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    /**
     * Runs the task at once on the main thread, otherwise posts it there.
     */
    public static void postIfNotMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sHandler.post(task);
        }
    }
}
