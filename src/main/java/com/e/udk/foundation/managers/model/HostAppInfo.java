/*
 * Captures the app id, package name and version name once at construction and serves them through
 * getters, while the process name is read from Application on each call.
 */
package com.e.udk.foundation.managers.model;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts about the host app: its id, package, version and process.
 */
public class HostAppInfo {
    private final String mAppId;
    private final String mPackageName;
    private final String mVersion;

    public HostAppInfo(Context context, String appId) {
        mAppId = appId;
        // The version below is looked up for this same package.
        mPackageName = context.getPackageName();
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
            version = info.versionName;
        } catch (Exception ignored) {
            // an unknown version is left out
        }
        mVersion = version;
    }

    public String getAPPID() {
        return mAppId;
    }

    public String getAPPPackageName() {
        return mPackageName;
    }

    public String getAPPVersion() {
        return mVersion;
    }

    public String getProcessName() {
        return Application.getProcessName();
    }
}
