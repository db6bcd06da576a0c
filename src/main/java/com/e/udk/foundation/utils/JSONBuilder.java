package com.e.udk.foundation.utils;

import org.json.JSONObject;

/**
 * Parses JSON text without throwing: text that is null or not a JSON object gives an empty object.
 */
public class JSONBuilder {
    private final String mJson;

    public JSONBuilder(String json) {
        mJson = json;
    }

    /**
     * @return a new object on each call, never null
     */
    public JSONObject toJSONObject() {
        if (mJson != null) {
            try {
                return new JSONObject(mJson);
            } catch (Exception ignored) {
                // not a JSON object
            }
        }
        return new JSONObject();
    }
}
