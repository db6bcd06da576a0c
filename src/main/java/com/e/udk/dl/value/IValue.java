/*
 * Conversions of a value, each taking optional JSON data, plus reuse and clear.
 */
package com.e.udk.dl.value;

import org.json.JSONObject;

public interface IValue {

    int toInt(JSONObject... data);

    String toString(JSONObject... data);

    float toFloat(JSONObject... data);

    Object toObject(JSONObject... data);

    @Deprecated
    int toPx(JSONObject... data);

    Size toSize(JSONObject... data);

    IValue reuse();

    void clear();
}
