package com.e.udk.foundation.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    /**
     * @return an independent copy, or null for null
     */
    public static JSONObject deepCopy(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Puts every key of src into target, merging nested objects key by key.
     *
     * @return target, or a new object when target is null
     */
    public static JSONObject mergeAndUpdate(JSONObject target, JSONObject src) throws JSONException {
        if (target == null) {
            target = new JSONObject();
        }
        if (src == null) {
            return target;
        }
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = src.get(key);
            Object old = target.opt(key);
            if (value instanceof JSONObject && old instanceof JSONObject) {
                mergeAndUpdate((JSONObject) old, (JSONObject) value);
            } else {
                target.put(key, value);
            }
        }
        return target;
    }
}
