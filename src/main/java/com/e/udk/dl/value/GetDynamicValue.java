/*
 * Resolves a path such as "a.b[0].c" against a JSONObject. The constructor parses the path once
 * into GetValue steps. getValue walks those steps from the data root and, if the walk yields null,
 * asks ValuePool.getValue with the same data and steps. A malformed path leaves mGetValues null,
 * and getValue then returns null.
 */
package com.e.udk.dl.value;

import android.text.TextUtils;

import com.e.udk.dl.data.ICachePool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class GetDynamicValue extends DynamicValue {
    private final List<GetValue> mGetValues;

    GetDynamicValue(String strValue) {
        super(strValue);
        mGetValues = parse(strValue);
    }

    private Object getValueInner(JSONObject data) {
        Object tmpResult = data;
        // Applies the steps in order and stops once a step yields null or the last step is done.
        // E.g. "a.b[0]" on {"a":{"b":[7]}} goes to {"b":[7]}, then [7], then 7. The loop assumes
        // at least one step, which getValue checks first.
        for (int i = 0; ; i++) {
            tmpResult = mGetValues.get(i).getValue(tmpResult);
            if (i + 1 < mGetValues.size() && tmpResult != null) {
                continue;
            }
            break;
        }
        return tmpResult;
    }

    /**
     * Splits a path such as "a.b[0].c" into key and index steps; returns null for malformed paths.
     */
    private List<GetValue> parse(String strValue) {
        // Splits on "." and "[", so "a.b[0].c" becomes "a", "b", "0]", "c". Trailing empty pieces
        // are dropped by split, so "a." parses like "a".
        String[] strings = strValue.split("\\.|\\[");
        if (strings == null || strings.length <= 0) {
            return null;
        }
        List<GetValue> result = new ArrayList<>(strings.length);
        for (String string : strings) {
            // An empty piece, as in ".a" or "a..b", makes the whole path invalid.
            if (TextUtils.isEmpty(string)) {
                return null;
            }
            if (string.endsWith("]")) {
                try {
                    // "0]" becomes index 0; a piece like "x]" fails to parse and invalidates the
                    // path.
                    int index = Integer.parseInt(string.substring(0, string.length() - 1));
                    result.add(new GetValue(index));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                result.add(new GetValue(string));
            }
        }
        return result;
    }

    @Override
    public IValue reuse() {
        return this;
    }

    @Override
    Object getValue(JSONObject data) {
        // An empty object returns null straight away, without trying the ValuePool fallback.
        if (data == null || data.length() <= 0 ||
                mGetValues == null || mGetValues.size() <= 0) {
            return null;
        }
        Object obj = getValueInner(data);
        if (obj == null) {
            obj = ValuePool.getValue(data, mGetValues);
        }
        return obj;
    }

    @Override
    public Object getCacheValue(ICachePool cachePool) {
        // The cache pool is queried with this value itself as the key.
        return cachePool.getCache(this);
    }
}
