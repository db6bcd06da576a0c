/*
 * Keeps the four paddings as unresolved Size values and turns each into pixels on demand, against
 * the measure size last passed to needAdjust. setAttribute raises a changed flag, which callers
 * read with hasPaddingChanged and reset with clearPaddingChanged. It also marks whether any value
 * depends on parent or root size. During measuring, needAdjust has to be called first so the
 * getters use current dimensions; before any such call they resolve against the all-zero size
 * built in the field initializer.
 */
package com.e.udk.dl.view;

import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.Size;

public class DLPadding {

    private Size mPaddingLeft;
    private Size mPaddingRight;
    private Size mPaddingTop;
    private Size mPaddingBottom;
    // 上次测量使用的size
    private DLMeasureSize mDlMeasureSize = new DLMeasureSize(0, 0, 0, 0);

    /**
     * Once any padding set needs the parent or root size, this becomes true and is never reset in
     * this class. Example: a fixed left gives false, a parent-relative top gives true, and a later
     * fixed right keeps it true through the ||.
     */
    private boolean mNeedAdjust;
    private boolean mHasPaddingChanged;

    /**
     * padding在没有发生变化，measure尺寸发生变化时，返回是否需要adjust
     * 需要再次检查padding和measure尺寸,再计算实际的padding，measure时调用
     */
    public final boolean needAdjust(DLMeasureSize dlMeasureSize) {
        // 只能通过此方法更新mDlMeasureSize
        mDlMeasureSize = dlMeasureSize;
        return mNeedAdjust;
    }

    /**
     * Each padding name replaces the stored Size for that side. Any other name returns false and
     * leaves all state untouched, so the caller can hand it to other handlers.
     */
    public boolean setAttribute(String name, IValue value) {
        switch (name) {
            case Attribute.Common.PADDING_LEFT:
                mPaddingLeft = value.toSize();
                mNeedAdjust = mNeedAdjust || mPaddingLeft.needParent() || mPaddingLeft.needRoot();
                mHasPaddingChanged = true;
                return true;
            case Attribute.Common.PADDING_RIGHT:
                mPaddingRight = value.toSize();
                mNeedAdjust = mNeedAdjust || mPaddingRight.needParent() || mPaddingRight.needRoot();
                mHasPaddingChanged = true;
                return true;
            case Attribute.Common.PADDING_TOP:
                mPaddingTop = value.toSize();
                mNeedAdjust = mNeedAdjust || mPaddingTop.needParent() || mPaddingTop.needRoot();
                mHasPaddingChanged = true;
                return true;
            case Attribute.Common.PADDING_BOTTOM:
                mPaddingBottom = value.toSize();
                mNeedAdjust = mNeedAdjust || mPaddingBottom.needParent() || mPaddingBottom.needRoot();
                mHasPaddingChanged = true;
                return true;
        }
        return false;
    }

    public int getPaddingLeft() {
        // A side that was never set resolves to 0 whatever the measure size.
        return mPaddingLeft == null ? 0 : mPaddingLeft.toPx(mDlMeasureSize);
    }

    public int getPaddingRight() {
        return mPaddingRight == null ? 0 : mPaddingRight.toPx(mDlMeasureSize);
    }

    public int getPaddingTop() {
        return mPaddingTop == null ? 0 : mPaddingTop.toPx(mDlMeasureSize);
    }

    public int getPaddingBottom() {
        return mPaddingBottom == null ? 0 : mPaddingBottom.toPx(mDlMeasureSize);
    }

    public boolean hasPaddingChanged() {
        return mHasPaddingChanged;
    }

    public void clearPaddingChanged() {
        mHasPaddingChanged = false;
    }
}
