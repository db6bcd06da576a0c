package com.e.udk.foundation.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.e.udk.foundation.managers.model.HostAppInfo;
import com.e.udk.foundation.managers.model.NetworkInfo;
import com.e.udk.foundation.managers.model.SdkInfo;

/**
 * Holds the application context, the host app's facts, the SDK's facts and the current network.
 * The host calls {@link #init(Context, String)} once, before any other part of the SDK starts.
 */
public class SdkManager {
    private static final SdkManager sInstance = new SdkManager();

    private volatile Context mAppContext;
    private volatile HostAppInfo mHostAppInfo;
    private volatile NetworkInfo mNetworkInfo;
    private final SdkInfo mSdkInfo = new SdkInfo();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return sInstance;
    }

    /**
     * @param context any context of the host app
     * @param appId   the host's app id, reported with each crash
     */
    public synchronized void init(@NonNull Context context, String appId) {
        Context appContext = context.getApplicationContext();
        mAppContext = appContext == null ? context : appContext;
        mHostAppInfo = new HostAppInfo(mAppContext, appId);
        mNetworkInfo = new NetworkInfo(mAppContext);
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public HostAppInfo getHostAppInfo() {
        return mHostAppInfo;
    }

    public SdkInfo getSdkInfo() {
        return mSdkInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }
}
