package com.e.udk.dl.view.events;

import android.view.View;

import androidx.annotation.Nullable;

import com.e.udk.dl.value.ValueGenerator;

import org.json.JSONArray;

/**
 * Translation bounds, in px, that keep a view inside an area of its parent.
 * <p>
 * The area is [left, top, right, bottom] in the parent's coordinates. Each entry is a size: a
 * number is dp, and parent percentages are taken from the parent's size, so
 * [0, 0, "100e", "100f"] is the whole parent. With that area, a 200px wide view laid out at left
 * 300 in a 720px parent may move from -300 to 220 on X.
 * <p>
 * Without an area of at least four entries, a drag limit leaves the view free on both axes, and
 * an adsorb limit keeps it inside its parent, so snapping to an edge always has an edge to go to.
 * Every bound is 0 until calculate has run.
 */
class TranslationLimit {
    private static final int AREA_LENGTH = 4;

    private final JSONArray mArea;
    private final boolean mForDrag;

    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    TranslationLimit(@Nullable JSONArray area, boolean forDrag) {
        mArea = area;
        mForDrag = forDrag;
    }

    /**
     * Turns the area into translations from the view's laid-out position, so the view must have
     * been laid out in its parent.
     */
    void calculate(View view) {
        if ((mArea == null || mArea.length() < AREA_LENGTH) && mForDrag) {
            mXMin = -Float.MAX_VALUE;
            mXMax = Float.MAX_VALUE;
            mYMin = -Float.MAX_VALUE;
            mYMax = Float.MAX_VALUE;
            return;
        }

        View parent = (View) view.getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int left;
        int top;
        int right;
        int bottom;
        if (mArea == null || mArea.length() < AREA_LENGTH) {
            left = 0;
            top = 0;
            right = parentWidth;
            bottom = parentHeight;
        } else {
            left = toPx(0, parentWidth, parentHeight);
            top = toPx(1, parentWidth, parentHeight);
            right = toPx(2, parentWidth, parentHeight);
            bottom = toPx(3, parentWidth, parentHeight);
        }
        mXMin = left - view.getLeft();
        mXMax = right - view.getRight();
        mYMin = top - view.getTop();
        mYMax = bottom - view.getBottom();
    }

    private int toPx(int index, int parentWidth, int parentHeight) {
        return ValueGenerator.generateStaticValue(mArea.opt(index)).toSize().toPx(parentWidth, parentHeight);
    }

    float getXMin() {
        return mXMin;
    }

    float getXMax() {
        return mXMax;
    }

    float getYMin() {
        return mYMin;
    }

    float getYMax() {
        return mYMax;
    }
}
