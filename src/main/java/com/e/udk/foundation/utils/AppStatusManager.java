package com.e.udk.foundation.utils;

import android.app.ActivityManager;

/**
 * Tells whether the app is in the foreground, from the importance the system gives its process.
 */
public class AppStatusManager {
    private static final AppStatusManager sInstance = new AppStatusManager();

    private AppStatusManager() {
    }

    public static AppStatusManager instance() {
        return sInstance;
    }

    public boolean isForeground() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } catch (Throwable t) {
            return false;
        }
    }
}
