/*
 * Parses a dimension, given either as a number or as a string whose last character is a unit
 * letter, and converts it to pixels. toPx() handles px, screen percentages and the default dp case
 * through PxUtils, and caches the screen and dp results. toPx(parentWidth, parentHeight) adds
 * parent percentages and toPx(DLMeasureSize) adds root percentages; each hands other units down to
 * the narrower overload. needParent, needRoot and dependsOnWidth tell callers which sizes a value
 * needs before it can be converted.
 */
package com.e.udk.dl.value;

import com.e.udk.dl.utils.PxUtils;
import com.e.udk.dl.view.DLMeasureSize;

public class Size {
    private static final char NO_UNIT = '\0';
    /**
     * The unit letters run contiguously from UNIT_DP to UNIT_ROOT_HEIGHT_PERCENT, so the
     * constructor's range check accepts exactly these eight.
     */
    private static final char UNIT_DP = 'a';
    private static final char UNIT_SCREEN_WIDTH_PERCENT = 'b';
    private static final char UNIT_SCREEN_HEIGHT_PERCENT = 'c';
    private static final char UNIT_PX = 'd';
    private static final char UNIT_PARENT_WIDTH_PERCENT = 'e';
    private static final char UNIT_PARENT_HEIGHT_PERCENT = 'f';
    private static final char UNIT_ROOT_WIDTH_PERCENT = 'g';
    private static final char UNIT_ROOT_HEIGHT_PERCENT = 'h';

    private final float mNum;
    private final char mUnit;

    /**
     * Cached results per orientation for screen percentages. The dp result is also stored in
     * mPortrait, whatever the orientation.
     */
    private Integer mPortrait;
    private Integer mLandscape;

    Size(Object obj) {
        // A plain number carries no unit and is treated as dp by toPx.
        if (obj instanceof Number) {
            this.mNum = ((Number) obj).floatValue();
            this.mUnit = NO_UNIT;
            return;
        }
        if (!(obj instanceof String)) {
            this.mNum = 0f;
            mUnit = NO_UNIT;
            return;
        }
        String str = (String) obj;
        int len = str.length();
        // Strings shorter than two characters parse to 0, so "5" becomes 0, not 5 dp.
        if (len < 2) {
            this.mNum = 0f;
            mUnit = NO_UNIT;
            return;
        }
        char unit = str.charAt(len - 1);
        // E.g. "50b" gives 50 with screen-width percent; "12" gives 12 with no unit; "12x" fails
        // to parse and gives 0 with no unit.
        if (unit >= UNIT_DP && unit <= UNIT_ROOT_HEIGHT_PERCENT) {
            this.mUnit = unit;
            String number = str.substring(0, len - 1);
            float f = 0.0f;
            try {
                // A parse failure silently leaves the number at 0 while keeping the unit.
                f = Float.parseFloat(number);
            } catch (Exception ignored) {
            }
            this.mNum = f;
        } else {
            float f = 0.0f;
            try {
                f = Float.parseFloat(str);
            } catch (Exception ignored) {
            }
            this.mNum = f;
            this.mUnit = NO_UNIT;
        }
    }

    private int calculate(int base) {
        if (base == 0) {
            return 0;
        }
        // Percentage of base, rounded: 33.3 of 1080 gives 359.64 + 0.5, so 360.
        return (int) (this.mNum * base / 100.0f + 0.5);
    }

    public int toPx() {
        // A zero value returns early without consulting PxUtils or the caches.
        if (mNum == 0.0f) {
            return 0;
        }
        switch (mUnit) {
            case UNIT_PX:
                // Pixel values are truncated, not rounded: "10.7d" gives 10.
                return (int) mNum;
            case UNIT_SCREEN_WIDTH_PERCENT:
                // A separate cache per orientation makes a rotation use the swapped screen size,
                // e.g. "50b" gives 540 in portrait and 1170 in landscape on a 1080x2340 screen.
                if (PxUtils.isPortrait()) {
                    if (mPortrait == null) {
                        mPortrait = calculate(PxUtils.getScreenWidth());
                    }
                    return mPortrait;
                } else {
                    if (mLandscape == null) {
                        mLandscape = calculate(PxUtils.getScreenWidth());
                    }
                    return mLandscape;
                }
            case UNIT_SCREEN_HEIGHT_PERCENT:
                if (PxUtils.isPortrait()) {
                    if (mPortrait == null) {
                        mPortrait = calculate(PxUtils.getScreenHeight());
                    }
                    return mPortrait;
                } else {
                    if (mLandscape == null) {
                        mLandscape = calculate(PxUtils.getScreenHeight());
                    }
                    return mLandscape;
                }
            case UNIT_PARENT_WIDTH_PERCENT:
            case UNIT_PARENT_HEIGHT_PERCENT:
                // Parent percentages need parent sizes, so this overload gives 0 for them;
                // toPx(int, int) handles them.
                return 0;
            default:
                // Covers NO_UNIT and UNIT_DP through dp2px; the root percentage units also reach
                // this branch when this overload is called directly.
                if (mPortrait == null) {
                    mPortrait = PxUtils.dp2px(mNum);
                }
                return mPortrait;
        }
    }

    public int toPx(int parentWidth, int parentHeight) {
        if (mNum == 0.0f) {
            return 0;
        }
        if (mUnit == UNIT_PARENT_WIDTH_PERCENT) {
            // E.g. "50e" with a parent width of 720 gives 360.
            return calculate(parentWidth);
        } else if (mUnit == UNIT_PARENT_HEIGHT_PERCENT) {
            return calculate(parentHeight);
        }
        return toPx();
    }

    public int toPx(DLMeasureSize measureSize) {
        if (mNum == 0.0f) {
            return 0;
        }
        if (mUnit == UNIT_ROOT_WIDTH_PERCENT) {
            return calculate(measureSize.getRootWidth());
        } else if (mUnit == UNIT_ROOT_HEIGHT_PERCENT) {
            return calculate(measureSize.getRootHeight());
        }
        // Other units are handed on with the parent sizes taken from measureSize.
        return toPx(measureSize.getParentWidth(), measureSize.getParentHeight());
    }

    public float getOriginalValue() {
        return mNum;
    }

    public boolean needParent() {
        return mUnit == UNIT_PARENT_HEIGHT_PERCENT
                || mUnit == UNIT_PARENT_WIDTH_PERCENT;
    }

    public boolean needRoot() {
        return mUnit == UNIT_ROOT_WIDTH_PERCENT
                || mUnit == UNIT_ROOT_HEIGHT_PERCENT;
    }

    /**
     * Only the width percentages count; dp, px and the height units return false.
     */
    public boolean dependsOnWidth() {
        return mUnit == UNIT_PARENT_WIDTH_PERCENT
                || mUnit == UNIT_SCREEN_WIDTH_PERCENT
                || mUnit == UNIT_ROOT_WIDTH_PERCENT;
    }
}
