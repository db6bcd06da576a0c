/*
 * Lets a view be dragged by changing its translation, then animates it to a resting position, all
 * configured from a JSON object. create returns an instance only when the draggable flag is set,
 * otherwise null. start must run at the beginning of each gesture: it records where the touch
 * falls on the untranslated view, and on its first call only, it calculates both translation
 * limits and caches the parent's size. drag turns each new touch point into a per-axis target,
 * clamps it to the drag limit and applies it at once. adsorb picks a target from the success or
 * failure direction and animates there over the configured time.
 */
package com.e.udk.dl.view.events;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewPropertyAnimator;

import org.json.JSONObject;

class DragHelper {

    private static final String KEY_DRAGGABLE = "dg";
    private static final int VALUE_DRAGGABLE = 1;

    private static final String KEY_DRAG_AREA = "da";

    private static final String KEY_DRAG_DIRECTION = "dd";
    private static final int VALUE_DRAG_DIRECTION_NO = 0;
    private static final int VALUE_DRAG_DIRECTION_HORIZONTAL = 1;
    private static final int VALUE_DRAG_DIRECTION_VERTICAL = 2;
    private static final int VALUE_DRAG_DIRECTION_TOP = 3;
    private static final int VALUE_DRAG_DIRECTION_BOTTOM = 4;
    private static final int VALUE_DRAG_DIRECTION_LEFT = 5;
    private static final int VALUE_DRAG_DIRECTION_RIGHT = 6;

    private static final String KEY_ADSORB_DIRECTION_SUCCESS = "ads";
    private static final String KEY_ADSORB_DIRECTION_FAIL = "adf";
    private static final int VALUE_ADSORB_DIRECTION_NO = 0;
    private static final int VALUE_ADSORB_DIRECTION_HORIZONTAL = 1;
    private static final int VALUE_ADSORB_DIRECTION_VERTICAL = 2;
    private static final int VALUE_ADSORB_DIRECTION_TOP = 3;
    private static final int VALUE_ADSORB_DIRECTION_BOTTOM = 4;
    private static final int VALUE_ADSORB_DIRECTION_LEFT = 5;
    private static final int VALUE_ADSORB_DIRECTION_RIGHT = 6;
    private static final int VALUE_ADSORB_DIRECTION_ORIGIN = 7;

    private static final String KEY_ADSORB_AREA = "aa";

    private static final String KEY_ADSORB_TIME = "at";

    /**
     * Holds one of the VALUE_DRAG_DIRECTION_* values; any other value makes drag ignore every
     * move.
     */
    private final int mDragDirection;
    private final TranslationLimit mDragLimit;

    private final int mAdsorbDirectionSuccess;
    private final int mAdsorbDirectionFail;
    private final TranslationLimit mAdsorbLimit;
    private final int mAdsorbTime;

    /**
     * Set by the first start call, so the limits and parent size are computed once and reused by
     * all later gestures.
     */
    private boolean mHasInitData;

    /**
     * The touch point minus the view's translation at touch-down. For example, with translationX
     * 30 and a touch at x=100 it stores 70; if the finger then reaches x=150, drag targets a
     * translationX of 80.
     */
    private PointF mDownTouchPointInOriginView;
    private int mParentWidth = 0;
    private int mParentHeight = 0;

    private DragHelper(JSONObject data) {
        mDragDirection = data.optInt(KEY_DRAG_DIRECTION, VALUE_DRAG_DIRECTION_NO);
        mDragLimit = new TranslationLimit(data.optJSONArray(KEY_DRAG_AREA), true);
        mAdsorbDirectionSuccess = data.optInt(KEY_ADSORB_DIRECTION_SUCCESS, VALUE_ADSORB_DIRECTION_NO);
        mAdsorbDirectionFail = data.optInt(KEY_ADSORB_DIRECTION_FAIL, VALUE_ADSORB_DIRECTION_NO);
        mAdsorbLimit = new TranslationLimit(data.optJSONArray(KEY_ADSORB_AREA), false);
        int time = data.optInt(KEY_ADSORB_TIME);
        // A missing or negative time becomes 0, which makes the adsorb animation instant.
        mAdsorbTime = time > 0 ? time : 0;
    }

    /**
     * Returns null to mean "leave this axis alone", and a null input passes straight through. A
     * target outside the drag limit is clamped to the bound, but null is returned if the view
     * already sits on that bound. For example, with min -50 and a target of -80, it returns null
     * when the current value is -50 and returns -50 when the current value is -20.
     */
    private Float adjustDragTranslation(View view, Float expectedTrans, boolean forX) {
        if (expectedTrans == null) {
            return null;
        }
        float min = forX ? mDragLimit.getXMin() : mDragLimit.getYMin();
        float max = forX ? mDragLimit.getXMax() : mDragLimit.getYMax();
        float current = forX ? view.getTranslationX() : view.getTranslationY();
        if (expectedTrans < min) {
            return current == min ? null : min;
        } else if (expectedTrans > max) {
            return current == max ? null : max;
        }
        return expectedTrans;
    }

    /**
     * A target chosen by adsorb passes through unchanged. Only an axis left null is checked: its
     * current translation is pulled back inside the adsorb limit, or stays null if already inside.
     * For example, with yMax 100 and a current value of 140, it returns 100.
     */
    private Float adjustAdsorbTranslation(View view, Float expectedTrans, boolean forX) {
        if (expectedTrans != null) {
            return expectedTrans;
        }
        float current = forX ? view.getTranslationX() : view.getTranslationY();
        float min = forX ? mAdsorbLimit.getXMin() : mAdsorbLimit.getYMin();
        float max = forX ? mAdsorbLimit.getXMax() : mAdsorbLimit.getYMax();
        if (current < min) {
            return min;
        } else if (current > max) {
            return max;
        } else {
            return null;
        }
    }

    /**
     * Callers must handle null, which is returned whenever the flag is absent or not
     * VALUE_DRAGGABLE.
     */
    static DragHelper create(JSONObject params) {
        if (params.optInt(KEY_DRAGGABLE, 0) == VALUE_DRAGGABLE) {
            return new DragHelper(params);
        }
        return null;
    }

    /**
     * The touch offset is refreshed on every call, because the translation changes between
     * gestures.
     */
    void start(View view, PointF point) {
        mDownTouchPointInOriginView = new PointF(
                point.x - view.getTranslationX(),
                point.y - view.getTranslationY()
        );
        if (mHasInitData) {
            return;
        }
        mHasInitData = true;
        mDragLimit.calculate(view);
        mAdsorbLimit.calculate(view);
        // The view's parent must be a View; the cast throws otherwise.
        View parent = (View) view.getParent();
        mParentWidth = parent.getWidth();
        mParentHeight = parent.getHeight();
    }

    /**
     * Depends on start having set the touch offset for this gesture.
     */
    void drag(View view, PointF point) {
        // calculate expected translation
        Float expectedTransX = null;
        Float expectedTransY = null;
        switch (mDragDirection) {
            case VALUE_DRAG_DIRECTION_NO:
                expectedTransX = point.x - mDownTouchPointInOriginView.x;
                expectedTransY = point.y - mDownTouchPointInOriginView.y;
                break;
            case VALUE_DRAG_DIRECTION_HORIZONTAL:
                expectedTransX = point.x - mDownTouchPointInOriginView.x;
                break;
            case VALUE_DRAG_DIRECTION_VERTICAL:
                expectedTransY = point.y - mDownTouchPointInOriginView.y;
                break;
            case VALUE_DRAG_DIRECTION_TOP:
                // The target is capped at the origin, so the view moves only upward from where it
                // was laid out. The same pattern applies to the other one-sided directions below.
                expectedTransY = Math.min(point.y - mDownTouchPointInOriginView.y, 0f);
                break;
            case VALUE_DRAG_DIRECTION_BOTTOM:
                expectedTransY = Math.max(point.y - mDownTouchPointInOriginView.y, 0f);
                break;
            case VALUE_DRAG_DIRECTION_LEFT:
                expectedTransX = Math.min(point.x - mDownTouchPointInOriginView.x, 0f);
                break;
            case VALUE_DRAG_DIRECTION_RIGHT:
                expectedTransX = Math.max(point.x - mDownTouchPointInOriginView.x, 0f);
                break;
            default:
                return;
        }
        // adjust expected translation
        expectedTransX = adjustDragTranslation(view, expectedTransX, true);
        expectedTransY = adjustDragTranslation(view, expectedTransY, false);
        // Skips the animator entirely when both axes are already at their bounds or were not
        // requested.
        if (expectedTransX != null || expectedTransY != null) {
            ViewPropertyAnimator animator = view.animate();
            if (expectedTransX != null) {
                animator.translationX(expectedTransX);
            }
            if (expectedTransY != null) {
                animator.translationY(expectedTransY);
            }
            // A zero duration makes the view follow the finger on each move, with no lag.
            animator.setDuration(0).start();
        }
    }

    /**
     * The gesture result selects the direction; VALUE_ADSORB_DIRECTION_NO leaves the view where it
     * is.
     */
    void adsorb(boolean isSuccess, View view) {
        int direction = isSuccess ? mAdsorbDirectionSuccess : mAdsorbDirectionFail;
        if (direction == VALUE_ADSORB_DIRECTION_NO) {
            return;
        }
        // calculate expected translation
        Float expectedTransX = null;
        Float expectedTransY = null;
        switch (direction) {
            case VALUE_ADSORB_DIRECTION_HORIZONTAL:
                float currentTransX = view.getTranslationX();
                // Compares the view's current centre (layout left + translation + half width) with
                // the parent's centre. For example, with a parent width of 1000, left 100,
                // translation 300 and width 200, the centre is 500, which is not greater than 500,
                // so the view snaps to xMin.
                if (view.getLeft() + currentTransX + view.getWidth() / 2f > mParentWidth / 2f) {
                    expectedTransX = mAdsorbLimit.getXMax();
                } else {
                    expectedTransX = mAdsorbLimit.getXMin();
                }
                break;
            case VALUE_ADSORB_DIRECTION_VERTICAL:
                float currentTransY = view.getTranslationY();
                if (view.getTop() + currentTransY + view.getHeight() / 2f > mParentHeight / 2f) {
                    expectedTransY = mAdsorbLimit.getYMax();
                } else {
                    expectedTransY = mAdsorbLimit.getYMin();
                }
                break;
            case VALUE_ADSORB_DIRECTION_TOP:
                expectedTransY = mAdsorbLimit.getYMin();
                break;
            case VALUE_ADSORB_DIRECTION_BOTTOM:
                expectedTransY = mAdsorbLimit.getYMax();
                break;
            case VALUE_ADSORB_DIRECTION_LEFT:
                expectedTransX = mAdsorbLimit.getXMin();
                break;
            case VALUE_ADSORB_DIRECTION_RIGHT:
                expectedTransX = mAdsorbLimit.getXMax();
                break;
            // Zero targets are non-null, so adjustAdsorbTranslation does not clamp them to the
            // adsorb limit.
            case VALUE_ADSORB_DIRECTION_ORIGIN:
                expectedTransX = 0f;
                expectedTransY = 0f;
                break;
            default:
                return;
        }
        // adjust expected translation
        expectedTransX = adjustAdsorbTranslation(view, expectedTransX, true);
        // An axis the direction left null is still corrected into the adsorb limit; for example,
        // LEFT can also move the view vertically.
        expectedTransY = adjustAdsorbTranslation(view, expectedTransY, false);
        // begin
        ViewPropertyAnimator animator = view.animate();
        // The animator starts even when both axes are null, in which case it changes nothing.
        if (expectedTransX != null) {
            animator.translationX(expectedTransX);
        }
        if (expectedTransY != null) {
            animator.translationY(expectedTransY);
        }
        animator.setDuration(mAdsorbTime).start();
    }

}
