package com.e.udk.dl.value;

import org.json.JSONObject;

/**
 * Shared conversions of StaticValue and DynamicValue. The helpers return null when a value cannot
 * be converted, and leave the fallback to the caller.
 */
public abstract class BaseValue implements IValue {

    public BaseValue() {
    }

    /**
     * Numbers are truncated, numeric strings are parsed ("2" and "2.5" give 2), booleans give 1
     * or 0. Anything else gives null.
     */
    protected Integer toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            String str = ((String) value).trim();
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(str);
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return null;
    }

    /**
     * Same rules as {@link #toInt(Object)}, without truncation.
     */
    protected Float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1.0f : 0.0f;
        }
        return null;
    }

    /**
     * Null and JSON null give null; anything else its string form.
     */
    protected String toString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(value);
    }

    /**
     * Never null: a value Size cannot read gives a zero Size.
     */
    protected Size toSize(Object value) {
        return new Size(value);
    }

    /**
     * Only values that keep evaluation state need to reset it.
     */
    @Override
    public void clear() {
    }
}
