/*
 * Base for values resolved against JSON data at the time of use. Subclasses supply getValue for a
 * single JSONObject and getCacheValue for a cache pool. The conversions here use only the first
 * data argument, call getValue, and pass the raw result to the BaseValue converters. Missing data
 * or a null result is mapped to 0, null or a zero Size.
 */
package com.e.udk.dl.value;

import com.e.udk.dl.data.ICachePool;

import org.json.JSONObject;

public abstract class DynamicValue extends BaseValue {
    /**
     * Subclass hook that resolves against one object; it may return null.
     */
    abstract Object getValue(JSONObject data);

    /**
     * Source text of the value; TernaryDynamicValue.reuse passes it on to the new instance.
     */
    private final String mOriginValue;

    public DynamicValue(String originValue) {
        super();
        this.mOriginValue = originValue;
    }

    @Override
    public int toInt(JSONObject... data) {
        // Only data[0] is used; any further objects are ignored.
        if (data == null || data.length <= 0) {
            return 0;
        }
        Object obj = getValue(data[0]);
        if (obj == null) {
            return 0;
        }
        // A result that BaseValue cannot convert comes back as null and is mapped to 0.
        Integer i = super.toInt(obj);
        return i == null ? 0 : i;
    }

    @Override
    public String toString(JSONObject... data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        return super.toString(getValue(data[0]));
    }

    @Override
    public String toString() {
        // With no data there is nothing to resolve, so the result is null.
        return null;
    }

    @Override
    public float toFloat(JSONObject... data) {
        if (data == null || data.length <= 0) {
            return 0;
        }
        Object obj = getValue(data[0]);
        if (obj == null) {
            return 0;
        }
        Float f = super.toFloat(obj);
        return f == null ? 0 : f;
    }

    @Override
    public Object toObject(JSONObject... data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        return getValue(data[0]);
    }

    @Override
    public int toPx(JSONObject... data) {
        Size size = toSize(data);
        return size == null ? 0 : size.toPx();
    }

    @Override
    public Size toSize(JSONObject... data) {
        if (data == null || data.length <= 0) {
            // A zero Size is returned instead of null, so toPx can call it without a check.
            return new Size(0);
        }
        Object obj = getValue(data[0]);
        if (obj == null) {
            return new Size(0);
        }
        Size size = super.toSize(obj);
        return size == null ? new Size(0) : size;
    }

    public String getOriginValue() {
        return mOriginValue;
    }

    public abstract Object getCacheValue(ICachePool cachePool);
}
