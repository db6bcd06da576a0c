/*
 * Holds a fixed value and converts it through BaseValue, caching each conversion in its own field
 * on first use. Later calls ignore the data argument and return the stored result. toObject
 * returns the wrapped value unchanged. equals compares wrapped values, treating numbers by value
 * across integer and floating types.
 */
package com.e.udk.dl.value;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class StaticValue extends BaseValue {

    private final Object mValue;
    /**
     * Each cache stays null until its conversion is first requested.
     */
    private Integer mInt;
    private Float mFloat;
    private String mString;
    private Size mSize;

    StaticValue(Object value) {
        mValue = value;
    }

    @Override
    public IValue reuse() {
        return this;
    }

    @Override
    public int toInt(JSONObject... data) {
        if (mInt == null) {
            Integer tmp = super.toInt(mValue);
            // A value that cannot be converted is cached as 0, so the conversion is not attempted
            // again.
            mInt = tmp == null ? 0 : tmp;
        }
        return mInt;
    }

    @Override
    public float toFloat(JSONObject... data) {
        if (mFloat == null) {
            Float tmp = super.toFloat(mValue);
            mFloat = tmp == null ? 0.0F : tmp;
        }
        return mFloat;
    }

    @Override
    public Object toObject(JSONObject... data) {
        return mValue;
    }

    @Override
    public String toString(JSONObject... data) {
        if (mString == null) {
            // If BaseValue returns null, mString stays null and the conversion is retried on the
            // next call.
            mString = super.toString(mValue);
        }
        return mString;
    }

    @Override
    public String toString() {
        if (mString == null) {
            mString = super.toString(mValue);
        }
        return mString;
    }

    @Override
    public int toPx(JSONObject... data) {
        // The size is computed without data, so the result is the same for every call.
        Size size = toSize();
        return size == null ? 0 : size.toPx();
    }

    @Override
    public Size toSize(JSONObject... data) {
        if (mSize == null) {
            mSize = super.toSize(mValue);
        }
        return mSize;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (mValue == null) {
            // A null wrapped value equals a null reference or another StaticValue that wraps null.
            return obj == null || obj instanceof StaticValue && ((StaticValue) obj).toObject() == null;
        }
        if (!(obj instanceof StaticValue)) {
            return false;
        }
        Object value = ((StaticValue) obj).toObject();
        if (value == null) {
            return false;
        }
        if (value == mValue) {
            return true;
        } else if (mValue instanceof Number && value instanceof Number) {
            // Integer and Long compare as long, so 5 equals 5L; other numeric pairs compare as
            // double, so 1 equals 1.0f.
            if ((mValue instanceof Integer || mValue instanceof Long) &&
                    (value instanceof Integer || value instanceof Long)) {
                return ((Number) mValue).longValue() == ((Number) value).longValue();
            } else {
                return ((Number) mValue).doubleValue() == ((Number) value).doubleValue();
            }
        } else {
            // Other types compare by string form; for a StaticValue argument, that is its cached
            // converted string.
            return this.toString().equals(obj.toString());
        }
    }
}
