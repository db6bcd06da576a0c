/*
 * One step of a path: either a key into a JSONObject or an index into a JSONArray. The index is -1
 * for key steps and the key is null for index steps. getValue returns null when the step kind does
 * not match the data type.
 */
package com.e.udk.dl.value;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetValue {
    private final String key;
    private final int index;

    GetValue(String key) {
        this.key = key;
        this.index = -1;
    }

    GetValue(int index) {
        this.key = null;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    Object getValue(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof JSONArray && index >= 0) {
            // opt returns null for an index past the end of the array.
            return ((JSONArray) data).opt(index);
        } else if (data instanceof JSONObject && !TextUtils.isEmpty(key)) {
            return ((JSONObject) data).opt(key);
        }
        return null;
    }
}
