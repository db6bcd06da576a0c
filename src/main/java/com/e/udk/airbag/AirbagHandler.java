/*
 * Supplies two shared Handlers, one on the main looper and one on a dedicated background
 * HandlerThread. Each is built lazily through a holder class, so the background thread starts only
 * on the first notMain() call, and nothing here ever stops it.
 */
package com.e.udk.airbag;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 气囊使用的 Handler 提供类
 */
public class AirbagHandler {
    private static class MainHandler {
        static final Handler HANDLER;

        static {
            HANDLER = new Handler(Looper.getMainLooper());
        }
    }

    private static class NoMainHandler {
        static final Handler HANDLER;

        static {
            HandlerThread thread = new HandlerThread("GDTAirbagThread");
            thread.start();
            HANDLER = new Handler(thread.getLooper());
        }
    }

    /**
     * 工作在主线程的 handler
     *
     * @return main handler
     */
    public static Handler main() {
        return AirbagHandler.MainHandler.HANDLER;
    }

    public static Handler notMain() {
        return AirbagHandler.NoMainHandler.HANDLER;
    }
}
