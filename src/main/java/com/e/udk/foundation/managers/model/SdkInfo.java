package com.e.udk.foundation.managers.model;

import java.util.UUID;

/**
 * Facts about the SDK itself. The life id names this process's life: the same on every call, new
 * at each start.
 */
public class SdkInfo {
    private static final String SDK_VERSION = "1.0.0";
    private final String mLifeId = UUID.randomUUID().toString();

    public String getLifeId() {
        return mLifeId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * @return 0: the SDK runs as a plain library, not as a plugin
     */
    public int getPluginVersion() {
        return 0;
    }

    public boolean isNoPlugin() {
        return false;
    }
}
