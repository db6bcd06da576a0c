package com.e.udk.foundation.managers.setting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's switches, by key. Read in static initialisers: a key nothing has set answers its default.
 */
public class SettingManager {
    private static final SettingManager sInstance = new SettingManager();
    private final Map<String, Integer> mSettings = new ConcurrentHashMap<>();

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return sInstance;
    }

    public void setInteger(String key, int value) {
        mSettings.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = mSettings.get(key);
        return value == null ? defaultValue : value;
    }
}
