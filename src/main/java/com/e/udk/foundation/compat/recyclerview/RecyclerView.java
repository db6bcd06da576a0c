/*
 * Looks up the androidx RecyclerView class by name on the first call and caches the answer, so
 * later calls skip the lookup.
 */
package com.e.udk.foundation.compat.recyclerview;

/**
 * Tells whether androidx's RecyclerView is on the host's class path.
 */
public final class RecyclerView {
    private static volatile Boolean sInstalled;

    private RecyclerView() {
    }

    public static boolean isAndroidInstalled() {
        if (sInstalled == null) {
            try {
                Class.forName("androidx.recyclerview.widget.RecyclerView");
                sInstalled = true;
            } catch (Throwable t) {
                sInstalled = false;
            }
        }
        return sInstalled;
    }
}
