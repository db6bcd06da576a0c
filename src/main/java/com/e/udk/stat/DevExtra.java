package com.e.udk.stat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Developer data of a stat event, by key. A null value is left out.
 */
public class DevExtra {
    private final JSONObject mJson = new JSONObject();

    public DevExtra putOpt(String key, Object value) {
        try {
            mJson.putOpt(key, value);
        } catch (JSONException ignored) {
            // a key or value JSON can't hold is left out
        }
        return this;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
