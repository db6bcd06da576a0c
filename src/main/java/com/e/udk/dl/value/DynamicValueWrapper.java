/*
 * Pairs a dynamic value with an optional JSONArray parameter, which stays null until setParam is
 * called.
 */
package com.e.udk.dl.value;

import org.json.JSONArray;

public class DynamicValueWrapper {
    private final DynamicValue mDynamicValue;
    private JSONArray mParam;

    public DynamicValueWrapper(DynamicValue dynamicValue) {
        this.mDynamicValue = dynamicValue;
    }

    public DynamicValue getDynamicValue() {
        return mDynamicValue;
    }

    public void setParam(JSONArray param) {
        this.mParam = param;
    }

    public JSONArray getParam() {
        return mParam;
    }
}
