// Stand-in for the vendored Yoga Java API: a style value (number + unit), parsed from template text.
package com.e.udk.lib.yoga;

import java.util.regex.Pattern;

public class YogaValue {
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    public final float value;
    public final YogaUnit unit;

    YogaValue(float value, YogaUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Reads "auto", a plain number (POINT) or a number followed by "%" (PERCENT). Returns null for
     * anything else (null, empty, other text, units such as "12dp").
     */
    public static YogaValue parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.equalsIgnoreCase("auto")) {
            return new YogaValue(Float.NaN, YogaUnit.AUTO);
        }
        boolean percent = s.endsWith("%");
        if (percent) {
            s = s.substring(0, s.length() - 1).trim();
        }
        if (!NUMBER.matcher(s).matches()) {
            return null;
        }
        float v = Float.parseFloat(s);
        return Float.isInfinite(v) ? null : new YogaValue(v, percent ? YogaUnit.PERCENT : YogaUnit.POINT);
    }
}
