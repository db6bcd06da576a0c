/*
 * Chooses between two values by a condition, like cond ? a : b. getValue evaluates against data,
 * and getCacheValue reads dynamic parts from a cache pool, under the same rules. A condition equal
 * to JSONObject.NULL (which also matches a Java null) or one that is falsy picks the false branch;
 * any other condition picks the true branch. A missing true branch returns the condition itself.
 * mValued is set after each evaluation and reset by clear; once it is set, a NULL condition yields
 * null instead of the false branch.
 */
package com.e.udk.dl.value;

import com.e.udk.dl.data.ICachePool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TernaryDynamicValue extends DynamicValue implements INestValue {
    private final IValue mCondition;
    private final IValue mTrueValue;
    private final IValue mFalseValue;
    private final List<DynamicValue> mChildren;
    /**
     * True after any evaluation until clear is called; it only changes the outcome for a NULL
     * condition.
     */
    private boolean mValued;

    TernaryDynamicValue(IValue condition, IValue trueValue, IValue falseValue, String originValue) {
        super(originValue);
        mCondition = condition;
        mTrueValue = trueValue;
        mFalseValue = falseValue;
        mChildren = new ArrayList<>();
        if (condition instanceof DynamicValue) {
            mChildren.add((DynamicValue) condition);
        }
        if (trueValue instanceof DynamicValue) {
            mChildren.add((DynamicValue) trueValue);
        }
        if (falseValue instanceof DynamicValue) {
            mChildren.add((DynamicValue) falseValue);
        }
    }

    /**
     * Falsy means false, an empty string, or an empty collection, map or JSONArray. Numbers,
     * including 0, and all other types count as true.
     */
    private boolean isFalse(Object o) {
        if (o instanceof Boolean) {
            return !((Boolean) o);
        } else if (o instanceof String) {
            return ((String) o).length() == 0;
        } else if (o instanceof Collection) {
            return ((Collection) o).isEmpty();
        } else if (o instanceof Map) {
            return ((Map) o).isEmpty();
        } else if (o instanceof JSONArray) {
            return ((JSONArray) o).length() == 0;
        }
        return false;
    }

    @Override
    public IValue reuse() {
        // Builds a new instance whose mValued starts false, from reused parts; the true branch may
        // be null.
        return new TernaryDynamicValue(
                mCondition.reuse(),
                mTrueValue == null ? null : mTrueValue.reuse(),
                mFalseValue.reuse(),
                getOriginValue());
    }

    @Override
    Object getValue(JSONObject data) {
        Object value = mCondition.toObject(data);
        if (JSONObject.NULL.equals(value) || isFalse(value)) {
            // A NULL condition falls to the false branch only on the first evaluation since
            // construction or clear.
            if (JSONObject.NULL.equals(value) && mValued) {
                value = null;
            } else {
                value = mFalseValue.toObject(data);
            }
        } else if (mTrueValue != null) {
            // Without a true branch, the truthy condition value itself is returned.
            value = mTrueValue.toObject(data);
        }
        mValued = true;
        return value;
    }

    @Override
    public void clear() {
        mValued = false;
    }

    @Override
    public List<DynamicValue> getChildren() {
        return mChildren;
    }

    @Override
    public Object getCacheValue(ICachePool cachePool) {
        // A static condition is read with toObject and no data, since it needs none.
        Object obj = mCondition instanceof DynamicValue ?
                cachePool.getCache((DynamicValue) mCondition) : mCondition.toObject();
        if (JSONObject.NULL.equals(obj) || isFalse(obj)) {
            if (JSONObject.NULL.equals(obj) && mValued) {
                obj = null;
            } else {
                obj = mFalseValue instanceof DynamicValue ?
                        cachePool.getCache((DynamicValue) mFalseValue) : mFalseValue.toObject();
            }
        } else if (mTrueValue != null) {
            obj = mTrueValue instanceof DynamicValue ?
                    cachePool.getCache((DynamicValue) mTrueValue) : mTrueValue.toObject();
        }
        mValued = true;
        return obj;
    }
}
