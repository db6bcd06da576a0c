/*
 * Network kinds, each carrying the lowercase string that getNameValue returns, such as "4g" for
 * NET_4G.
 */
package com.e.udk.foundation.managers.model;

public enum NetworkType {
    UNKNOWN("unknown"),
    NONE("none"),
    WIFI("wifi"),
    NET_2G("2g"),
    NET_3G("3g"),
    NET_4G("4g"),
    NET_5G("5g");

    private final String mNameValue;

    NetworkType(String nameValue) {
        mNameValue = nameValue;
    }

    public String getNameValue() {
        return mNameValue;
    }
}
