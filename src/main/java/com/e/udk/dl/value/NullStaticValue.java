/*
 * Static value for a literal null. Numeric conversions give 0, toObject gives null, both toString
 * forms give "", and toSize gives a zero Size, all without going through BaseValue.
 */
package com.e.udk.dl.value;

import org.json.JSONObject;

class NullStaticValue extends StaticValue {

    NullStaticValue() {
        super(null);
    }

    @Override
    public int toInt(JSONObject... data) {
        return 0;
    }

    @Override
    public float toFloat(JSONObject... data) {
        return 0.0f;
    }

    @Override
    public Object toObject(JSONObject... data) {
        return null;
    }

    @Override
    public String toString(JSONObject... data) {
        // Returning "" lets ConcatDynamicValue append a null part as nothing.
        return "";
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public int toPx(JSONObject... data) {
        return 0;
    }

    @Override
    public Size toSize(JSONObject... data) {
        return new Size(0);
    }
}
