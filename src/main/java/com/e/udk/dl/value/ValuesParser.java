/*
 * Converts IValue attribute values into Android view parameters: colors, gravity flags, gradients,
 * corner radii, translate and scale pairs, root size ranges, shadows and auto text size settings.
 * Several converters pass the value through toArray, so a string holding JSON array text is read
 * as an array. Array elements are wrapped with ValueGenerator.generateStaticValue to reuse the
 * IValue size, int and color conversions. Color text is cached by its text in one static map.
 * parseColor and toGradient report through callbacks, because color text that does not start with
 * '#' is resolved by ColorPicker through an image loader.
 */
package com.e.udk.dl.value;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.IImageLoader;
import com.e.udk.dl.utils.ColorPicker;
import com.e.udk.dl.view.DLMeasureSize;
import com.e.udk.foundation.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 值解析器
 */
public class ValuesParser {
    private static final String TAG = "ValuesParser";

    //按位对应的Gravity值
    private static final int[] GRAVITIES = new int[]{
            Gravity.TOP, Gravity.BOTTOM, Gravity.LEFT, Gravity.RIGHT,
            Gravity.CENTER_VERTICAL, Gravity.CENTER_HORIZONTAL
    };

    private static final int GRAVITIES_COUNT = GRAVITIES.length;

    /**
     * Shared color cache keyed by color text, filled by toColor and by the '#' branch of
     * parseColor; picked colors are never stored.
     */
    private static final Map<String, Integer> CACHE_COLOR = new HashMap<>();


    public static int toColor(@NonNull IValue value) {
        Integer color = null;

        // Empty text skips parsing and yields Color.TRANSPARENT.
        String colorStr = value.toString();
        if (!TextUtils.isEmpty(colorStr)) {
            Map<String, Integer> cacheMap = CACHE_COLOR;
            if (cacheMap.size() > 0) {
                Integer cachedColor = cacheMap.get(colorStr);
                if (cachedColor != null) {
                    color = cachedColor;
                }
            }

            if (color == null) {
                // Color.parseColor throws IllegalArgumentException on text it does not recognise,
                // and nothing here catches it, so the exception reaches the caller; parseColor
                // catches it instead.
                color = Color.parseColor(colorStr);
                cacheMap.put(colorStr, color);
            }
        }

        return color != null ? color : Color.TRANSPARENT;
    }

    public static void parseColor(@NonNull IValue value, @Nullable IImageLoader imageLoader,
                                  @NonNull final ColorParseCallback callback) {
        String colorStr = value.toString();
        if (TextUtils.isEmpty(colorStr)) {
            callback.onParsed(Color.TRANSPARENT);
            return;
        }

        final Map<String, Integer> cacheMap = CACHE_COLOR;
        Integer cachedColor = cacheMap.get(colorStr);
        if (cachedColor != null) {
            callback.onParsed(cachedColor);
            return;
        }

        // Only text starting with '#' is parsed directly, e.g. "#80ff0000"; a failure is logged,
        // reported as TRANSPARENT and not cached.
        if ('#' == colorStr.charAt(0)) {
            int color;
            try {
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
                callback.onParsed(Color.TRANSPARENT);
                return;
            }
            cacheMap.put(colorStr, color);
            callback.onParsed(color);
            return;
        }

        // Other text needs the image loader; without one TRANSPARENT is reported.
        if (imageLoader == null) {
            callback.onParsed(Color.TRANSPARENT);
            return;
        }

        // The picked color is forwarded unchanged and not written to CACHE_COLOR, so each call
        // picks again.
        ColorPicker.pick(imageLoader, colorStr, new ColorPicker.PickCallback() {
            @Override
            public void onPicked(int magicColor) {
                callback.onParsed(magicColor);
            }
        });
    }

    public static int toGravity(@NonNull IValue value) {
        int bits = value.toInt();
        int i = 0;
        int gravity = 0;
        // Bit i selects GRAVITIES[i]: e.g. 5 (bits 0 and 2) gives TOP|LEFT and 48 (bits 4 and 5)
        // gives CENTER_VERTICAL|CENTER_HORIZONTAL; zero or negative input gives 0, and bits above
        // the sixth are ignored.
        while (bits > 0 && i < GRAVITIES_COUNT) {
            if ((bits & 1) > 0) {
                gravity |= GRAVITIES[i];
            }
            i++;
            bits >>= 1;
        }

        return gravity;
    }

    public static void toGradient(@NonNull IValue value, @Nullable IImageLoader imageLoader,
                                  @NonNull final GradientParseCallback callback) {
        // The expected shape is [colors, orientation, positions, centerPoint], with the last two
        // optional; a string holding that JSON is parsed first, and any other shape reports null.
        Object out = value.toObject();
        if (out instanceof String) {
            try {
                out = new JSONArray(out.toString());
            } catch (Throwable ignored) {
                Logger.e(TAG, "not a JSONArray");
            }
        }

        if (!(out instanceof JSONArray)) {
            callback.onParsed(null);
            return;
        }

        final JSONArray a = (JSONArray) out;

        //避免解析结果错误
        if (a.length() < 2) {
            callback.onParsed(null);
            return;
        }

        // The first entry must be an array of at least two colors.
        final JSONArray colors = a.optJSONArray(0);
        if (colors == null) {
            callback.onParsed(null);
            return;
        }

        final int colorsLength = colors.length();
        if (colorsLength < 2) {
            callback.onParsed(null);
            return;
        }

        // Colors may arrive later through ColorPicker, so results are collected by index; once
        // every index has arrived they are read back in index order (SparseIntArray keeps keys
        // sorted) and the gradient is finished.
        final SparseIntArray colorsAsync = new SparseIntArray(colorsLength);
        for (int i = 0; i < colorsLength; i++) {
            Object color = colors.opt(i);
            if (color == null) {
                callback.onParsed(null);
                return;
            }

            final int index = i;
            // Wrapping each element with generateStaticValue lets parseColor apply its cache and
            // '#' rules to it.
            parseColor(ValueGenerator.generateStaticValue(color), imageLoader, new ColorParseCallback() {
                @Override
                public void onParsed(int value) {
                    colorsAsync.put(index, value);
                    if (colorsAsync.size() != colorsLength) {
                        return;
                    }

                    int[] result = new int[colorsLength];
                    for (int i = 0; i < colorsLength; i++) {
                        result[i] = colorsAsync.valueAt(i);
                    }

                    doGradientParse(a, result, colorsLength, callback);
                }
            });
        }
    }

    private static void doGradientParse(@NonNull JSONArray a, @NonNull int[] result,
                                        int colorsLength, @NonNull GradientParseCallback callback) {
        // optInt gives 0 when the orientation entry is missing or not numeric.
        Integer orientation = a.optInt(1);

        int positionCount = 0;
        float[] positions = null;
        JSONArray positionsArr = a.optJSONArray(2);
        if (positionsArr != null) {
            positionCount = positionsArr.length();
        }

        // Positions are used only when there is exactly one per color, e.g. two colors with [0,
        // 0.5]; any other count leaves positions null.
        if (positionCount != 0
                && positionCount == colorsLength) {
            positions = new float[positionCount];
        }

        if (positions != null) {
            for (int i = 0; i < positionCount; i++) {
                positions[i] = (float) positionsArr.optDouble(i);
            }
        }

        float[] centerPoint = null;
        JSONArray centerPointArr = a.optJSONArray(3);
        //CenterPoint是非必有字段
        if (centerPointArr != null && (positionCount = centerPointArr.length()) >= 0) {
            centerPoint = new float[positionCount];
            for (int i = 0; i < positionCount; i++) {
                centerPoint[i] = (float) centerPointArr.optDouble(i);
            }
        }

        // e.g. [["#ff0000","#0000ff"],90,[0,1]] reports the two parsed colors, 90, {0f, 1f} and
        // null.
        callback.onParsed(new Object[]{result, orientation, positions, centerPoint});
    }

    /**
     * An array attribute holding an expression is bound as its JSON text, e.g. ["8",4,4,4].
     */
    private static Object toArray(Object out) {
        // A string starting with '[' that fails to parse is returned unchanged, so callers fall
        // back to their scalar branch.
        if (out instanceof String && ((String) out).startsWith("[")) {
            try {
                return new JSONArray((String) out);
            } catch (Throwable ignored) {
            }
        }
        return out;
    }

    public static int[] toBorderRadius(@NonNull IValue value, DLMeasureSize measureSize) {
        int[] borderRadiusArr = new int[4];

        int size;
        boolean isEmpty = true;
        Object out = toArray(value.toObject());
        if (out instanceof JSONArray) {
            JSONArray a = (JSONArray) out;
            int length = a.length();
            // At most four entries are read, and missing entries or non-positive sizes stay 0;
            // e.g. [8,0,4] gives {8px, 0, 4px, 0}.
            int count = Math.min(borderRadiusArr.length, length);
            for (int i = 0; i < count; i++) {
                size = ValueGenerator.generateStaticValue(a.opt(i)).toSize().toPx(measureSize);
                if (size > 0) {
                    borderRadiusArr[i] = size;
                    isEmpty = false;
                }
            }
        } else {
            // A single size applies to all four entries.
            size = value.toSize().toPx(measureSize);
            if (size > 0) {
                borderRadiusArr[3] = borderRadiusArr[2] = borderRadiusArr[1] = borderRadiusArr[0] = size;
                isEmpty = false;
            }
        }

        // null when no entry is positive, so callers can skip the radius entirely.
        return isEmpty ? null : borderRadiusArr;
    }

    public static Pair<Float, Float> toTranslate(IValue value) {
        Object out = toArray(value.toObject());
        if (out instanceof JSONArray) {
            JSONArray a = (JSONArray) out;
            if (a.length() == 0) {
                return null;
            }

            return new Pair<>(
                    (float) ValueGenerator.generateStaticValue(a.opt(0)).toSize().toPx(),
                    (float) ValueGenerator.generateStaticValue(a.opt(1)).toSize().toPx());
        } else {
            // A scalar applies the same offset to both x and y.
            Float x = (float) value.toSize().toPx();
            return new Pair<>(x, x);
        }
    }

    public static Pair<Float, Float> toScale(IValue value) {
        Object out = toArray(value.toObject());
        if (out instanceof JSONArray) {
            JSONArray a = (JSONArray) out;
            if (a.length() == 0) {
                return null;
            }

            // Missing or non-numeric entries default to 1, e.g. [2] gives (2, 1).
            return new Pair<>((float) a.optDouble(0, 1), (float) a.optDouble(1, 1));
        } else {
            float x = value.toFloat();
            return new Pair<>(x, x);
        }
    }

    public static int[] toRootSizeRange(IValue value) {
        Object out = toArray(value.toObject());
        if (out instanceof JSONArray) {
            JSONArray a = (JSONArray) out;
            if (a.length() < 2) {
                return null;
            }

            // optInt turns missing or non-numeric entries into 0, so [0,100] is accepted while
            // [50,20], [-1,5] and [0,0] give null.
            int start = a.optInt(0);
            int stop = a.optInt(1);
            if (start < 0 || stop <= 0 || stop < start) {
                return null;
            }

            return new int[]{start, stop};
        } else {
            return null;
        }
    }

    /*
     * [offsetX, offsetY, radius, color]
     */

    public static int[] toShadow(@NonNull IValue value, DLMeasureSize measureSize) {
        int[] shadow = new int[4];

        Object out = toArray(value.toObject());
        if (out instanceof JSONArray) {
            JSONArray a = (JSONArray) out;
            int count = a.length();
            // The array must have exactly four entries, ordered as in the comment above.
            if (count != 4) {
                return null;
            }

            // Only the first three entries are sizes; the fourth is the color, handled below.
            for (int i = 0; i < shadow.length - 1; i++) {
                shadow[i] = ValueGenerator.generateStaticValue(a.opt(i)).toSize().toPx(measureSize);
            }

            // The blur radius is cut to 80% and truncated, e.g. 10px becomes 8.
            shadow[2] = (int) (shadow[2] * 0.8);
            // toColor throws on unrecognised color text rather than returning a default.
            shadow[3] = toColor(ValueGenerator.generateStaticValue(a.opt(3)));
        } else {
            return null;
        }

        return shadow;
    }


    public static int[] toAutoTextSizeParams(@NonNull IValue value) {
        int[] arr = new int[3];

        // This method does not go through toArray, so only an actual JSONArray is accepted and not
        // its text; entries beyond the third are ignored.
        Object out = value.toObject();
        if (out instanceof JSONArray) {
            JSONArray a = (JSONArray) out;
            if (a.length() < arr.length) {
                return null;
            }

            for (int i = 0; i < arr.length; i++) {
                arr[i] = ValueGenerator.generateStaticValue(a.opt(i)).toInt();
            }
        } else {
            return null;
        }

        return arr;
    }

    public interface GradientParseCallback {
        /**
         * @param output
         *               output[0] - colors
         *               output[1] - orientation
         *               output[2] - positions
         *               output[3] - centerPoint
         */
        void onParsed(Object[] output);
    }

    /**
     * Receives the resolved color as an ARGB int; parseColor's own failure paths pass TRANSPARENT.
     */
    public interface ColorParseCallback {
        void onParsed(int color);
    }
}
