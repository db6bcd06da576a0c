/*
 * Joins an ordered list of static and dynamic parts into one string, such as literal text around
 * values looked up in JSON data. getValue, toString, toObject and getCacheValue each walk mValues
 * in order, appending static parts as they are and dynamic parts as resolved. Each returns null as
 * soon as a dynamic part resolves to null, so no partial string is returned. Parts that are
 * neither StaticValue nor DynamicValue are skipped. mChildren lists only the dynamic parts, for
 * callers reaching them through INestValue.
 */
package com.e.udk.dl.value;

import androidx.annotation.NonNull;

import com.e.udk.dl.data.ICachePool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConcatDynamicValue extends DynamicValue implements INestValue {
    List<IValue> mValues;
    /**
     * Filled once in the constructor from the list given to it.
     */
    private final List<DynamicValue> mChildren;

    public ConcatDynamicValue(@NonNull List<IValue> values, String originValue) {
        super(originValue);
        this.mValues = values;
        mChildren = new ArrayList<>();
        for (IValue value : values) {
            if (value instanceof DynamicValue) {
                mChildren.add((DynamicValue) value);
            }
        }
    }

    @Override
    Object getValue(JSONObject data) {
        // A missing or empty part list yields null rather than an empty string.
        if (mValues == null || mValues.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (IValue value : mValues) {
            if (value instanceof StaticValue) {
                // Static parts are converted with toString(data); a NullStaticValue part gives ""
                // and so adds nothing.
                sb.append(value.toString(data));
            } else if (value instanceof DynamicValue) {
                // Only the single data object is used here; the resolved object is appended in its
                // String.valueOf form.
                Object obj = ((DynamicValue) value).getValue(data);
                if (obj == null) {
                    return null;
                }
                sb.append(obj);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString(JSONObject... data) {
        if (mValues == null || mValues.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (IValue value : mValues) {
            if (value instanceof StaticValue) {
                sb.append(value.toString(data));
            } else if (value instanceof DynamicValue) {
                // With no data, DynamicValue.toString returns null, so the whole result becomes
                // null.
                String str = value.toString(data);
                if (str == null) {
                    return null;
                }
                sb.append(str);
            }
        }
        return sb.toString();
    }

    @Override
    public Object toObject(JSONObject... data) {
        if (mValues == null || mValues.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (IValue value : mValues) {
            if (value instanceof StaticValue) {
                sb.append(value.toObject(data));
            } else if (value instanceof DynamicValue) {
                // Each dynamic part is evaluated twice here: once to test for null and once to
                // append.
                if (value.toObject(data) == null) {
                    return null;
                }
                sb.append(value.toObject(data));
            }
        }
        return sb.toString();
    }

    @Override
    public IValue reuse() {
        // The same instance is returned; the parts are shared, not rebuilt.
        return this;
    }

    @Override
    public List<DynamicValue> getChildren() {
        return mChildren;
    }

    @Override
    public Object getCacheValue(ICachePool cachePool) {
        if (mValues == null || mValues.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (IValue value : mValues) {
            if (value instanceof StaticValue) {
                // Static parts use the no-argument toString, which StaticValue caches; dynamic
                // parts are read from the cache pool instead of from data.
                sb.append(value.toString());
            } else if (value instanceof DynamicValue) {
                Object obj = cachePool.getCache((DynamicValue) value);
                if (obj == null) {
                    return null;
                }
                sb.append(obj);
            }
        }
        return sb.toString();
    }
}
