/*
 * Holds one view's layout attributes as Size values parsed from key/value pairs and turns them
 * into pixel values on demand. setAttribute stores each known attribute, marks the layout as
 * changed, and raises an adjust flag when a size reports needParent or needRoot. Every Size getter
 * converts against the measure context last given to needAdjust, so needAdjust must run with the
 * current context before sizes are read. Until then, a context built from zeros is used. Callers
 * poll hasLayoutChanged and reset it with clearLayoutChanged.
 */
package com.e.udk.dl.view.layout.params;

import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.Size;
import com.e.udk.dl.value.ValuesParser;
import com.e.udk.dl.view.DLMeasureSize;

public class DLNativeLayoutParams implements ILayoutParams {

    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;
    /**
     * Measure context used by every toPx call and by the parent and root getters; needAdjust
     * replaces it.
     */
    private DLMeasureSize mDlMeasureSize = new DLMeasureSize(0,0,0,0);

    /**
     * Only ever OR-ed to true in setAttribute and never reset here, so once a size depends on
     * parent or root it stays set.
     */
    private boolean mNeedAdjust = false;
    /**
     * Set by every accepted setAttribute call and cleared only by clearLayoutChanged.
     */
    private boolean mHasLayoutChanged = false;

    private Size mWidth;
    private Size mHeight;
    private Size mMarginLeft;
    private Size mMarginRight;
    private Size mMarginTop;
    private Size mMarginBottom;

    private float mAspectRatio;

    /**
     * Stays -1 until a GRAVITY_IN_LAYOUT attribute is set.
     */
    private int mGravity = -1;

    private Size mMinWidth;
    private Size mMaxWidth;
    private Size mMinHeight;
    private Size mMaxHeight;

    /**
     * Returns 0 for an unset size, and passes through the MATCH_PARENT and WRAP_CONTENT markers.
     * Other sizes are converted to pixels and clamped at 0.
     */
    private int adjustWidthAndHeight(Size size) {
        if (size == null) {
            return 0;
        }
        // The int cast truncates toward zero, so an original of -1.5 becomes -1 and is read as
        // MATCH_PARENT.
        int oValue = (int) size.getOriginalValue();
        // Any other negative original is not a marker and becomes 0. For example, -5 returns 0.
        if (oValue < 0) {
            return oValue == MATCH_PARENT ? MATCH_PARENT :
                    oValue == WRAP_CONTENT ? WRAP_CONTENT : 0;
        }
        return Math.max(size.toPx(mDlMeasureSize), 0);
    }

    @Override
    public final boolean needAdjust(DLMeasureSize dlMeasureSize) {
        mDlMeasureSize = dlMeasureSize;
        return mNeedAdjust;
    }

    @Override
    public boolean setAttribute(String key, IValue value) {
        // An unknown key returns false and leaves all state, including the changed flag,
        // untouched.
        switch (key) {
            case Attribute.Common.WIDTH:
                mWidth = value.toSize();
                // The OR keeps an earlier true, so a later width that needs neither parent nor
                // root cannot clear the flag.
                mNeedAdjust = mNeedAdjust || mWidth.needParent() || mWidth.needRoot();
                break;
            case Attribute.Common.HEIGHT:
                mHeight = value.toSize();
                mNeedAdjust = mNeedAdjust || mHeight.needParent() || mHeight.needRoot();
                break;
            case Attribute.Common.MARGIN_BOTTOM:
                mMarginBottom = value.toSize();
                mNeedAdjust = mNeedAdjust || mMarginBottom.needParent() || mMarginBottom.needRoot();
                break;
            case Attribute.Common.MARGIN_LEFT:
                mMarginLeft = value.toSize();
                mNeedAdjust = mNeedAdjust || mMarginLeft.needParent() || mMarginLeft.needRoot();
                break;
            case Attribute.Common.MARGIN_RIGHT:
                mMarginRight = value.toSize();
                mNeedAdjust = mNeedAdjust || mMarginRight.needParent() || mMarginRight.needRoot();
                break;
            case Attribute.Common.MARGIN_TOP:
                mMarginTop = value.toSize();
                mNeedAdjust = mNeedAdjust || mMarginTop.needParent() || mMarginTop.needRoot();
                break;
            // Gravity and aspect ratio cannot depend on parent or root, so they leave the adjust
            // flag alone.
            case Attribute.Common.GRAVITY_IN_LAYOUT:
                mGravity = ValuesParser.toGravity(value);
                break;
            case Attribute.Common.MIN_WIDTH:
                mMinWidth = value.toSize();
                mNeedAdjust = mNeedAdjust || mMinWidth.needParent() || mMinWidth.needRoot();
                break;
            case Attribute.Common.MAX_WIDTH:
                mMaxWidth = value.toSize();
                mNeedAdjust = mNeedAdjust || mMaxWidth.needParent() || mMaxWidth.needRoot();
                break;
            case Attribute.Common.MIN_HEIGHT:
                mMinHeight = value.toSize();
                mNeedAdjust = mNeedAdjust || mMinHeight.needParent() || mMinHeight.needRoot();
                break;
            case Attribute.Common.MAX_HEIGHT:
                mMaxHeight = value.toSize();
                mNeedAdjust = mNeedAdjust || mMaxHeight.needParent() || mMaxHeight.needRoot();
                break;
            case Attribute.Common.ASPECT_RATIO:
                mAspectRatio = value.toFloat();
                break;
            default:
                return false;
        }
        // Marked even when the new value equals the old one.
        mHasLayoutChanged = true;
        return true;
    }

    @Override
    public final float getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public final int getWidth() {
        return adjustWidthAndHeight(mWidth);
    }

    @Override
    public final int getHeight() {
        return adjustWidthAndHeight(mHeight);
    }

    @Override
    public final int getMarginLeft() {
        // Unlike width and height, margins are not clamped, so a negative pixel result is returned
        // as is.
        return mMarginLeft == null ? 0 : mMarginLeft.toPx(mDlMeasureSize);
    }

    @Override
    public final int getMarginRight() {
        return mMarginRight == null ? 0 : mMarginRight.toPx(mDlMeasureSize);
    }

    @Override
    public final int getMarginTop() {
        return mMarginTop == null ? 0 : mMarginTop.toPx(mDlMeasureSize);
    }

    @Override
    public final int getMarginBottom() {
        return mMarginBottom == null ? 0 : mMarginBottom.toPx(mDlMeasureSize);
    }

    @Override
    public final int getGravity() {
        return mGravity;
    }

    @Override
    public final int getMinWidth() {
        // An unset min or max reads as 0, the same as an explicit zero.
        return mMinWidth == null ? 0 : mMinWidth.toPx(mDlMeasureSize);
    }

    @Override
    public final int getMaxWidth() {
        return mMaxWidth == null ? 0 : mMaxWidth.toPx(mDlMeasureSize);
    }

    @Override
    public final int getMinHeight() {
        return mMinHeight == null ? 0 : mMinHeight.toPx(mDlMeasureSize);
    }

    @Override
    public final int getMaxHeight() {
        return mMaxHeight == null ? 0 : mMaxHeight.toPx(mDlMeasureSize);
    }

    @Override
    public int getParentWidth() {
        // Reads the context last passed to needAdjust, not one stored when the attribute was set.
        return mDlMeasureSize.getParentWidth();
    }

    @Override
    public int getParentHeight() {
        return mDlMeasureSize.getParentHeight();
    }

    @Override
    public int getRootWidth() {
        return mDlMeasureSize.getRootWidth();
    }

    @Override
    public int getRootHeight() {
        return mDlMeasureSize.getRootHeight();
    }

    @Override
    public DLMeasureSize getDlMeasureSize() {
        return mDlMeasureSize;
    }

    @Override
    public final boolean hasLayoutChanged() {
        return mHasLayoutChanged;
    }

    @Override
    public final void clearLayoutChanged() {
        mHasLayoutChanged = false;
    }
}
