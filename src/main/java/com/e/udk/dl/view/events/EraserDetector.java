/*
 * Implements a scratch-off eraser over a view. Each accepted touch point adds a circle to a path,
 * and that path is cut out of what is drawn before the view's content. Each point also marks one
 * cell in a grid of diameter-sized squares covering the view. The gesture succeeds when the
 * percentage of marked cells reaches the target. That check runs on touch end and on the
 * min-duration callback, and during moves when detect-on-move is configured, but only after the
 * min duration has passed. A result can trigger the configured revert, which clears the erased
 * area and the grid.
 */
package com.e.udk.dl.view.events;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.lib.collection.BooleanArray;

import org.json.JSONObject;

public class EraserDetector implements IDetector, IDrawer {

    private static final String KEY_ERASER_TARGET = "et";

    private static final String KEY_ERASER_RADIUS = "er";

    private static final String KEY_ERASER_REVERT_WHEN_SUCCESS = "ers";
    private static final String KEY_ERASER_REVERT_WHEN_FAIL = "erf";
    private static final int VALUE_NO_ERASER_REVERT = 0;
    private static final int VALUE_NEED_ERASER_REVERT = 1;

    private final DLEvent mEvent;

    private final boolean mDetectInProgress;
    private final int mDetectMinDuration;
    private final int mTarget;
    private final int mRadius;
    /**
     * This is the side length in pixels of each grid cell used for coverage counting.
     */
    private final int mDiameter;
    private final int mRevertWhenSuccess;
    private final int mRevertWhenFail;

    private final Path mPath = new Path();
    private int mCountWidth;
    private int mCountHeight;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Holds one entry per grid cell, in column-major order: index = xIndex * mCountHeight +
     * yIndex.
     */
    private BooleanArray mFlags;

    private boolean mMinDurationDetected;

    EraserDetector(DLEvent event) {
        mEvent = event;
        JSONObject params = event.params;
        if (params == null || params.length() <= 0) {
            mDetectInProgress = false;
            mTarget = 0;
            mRadius = 0;
            mDiameter = 0;
            mRevertWhenSuccess = 0;
            mRevertWhenFail = 0;
            mDetectMinDuration = 0;
        } else {
            mDetectInProgress = params.optInt(KEY_DETECT_ON_MOVE) == VALUE_DETECT_ON_MOVE;
            mDetectMinDuration = params.optInt(KEY_INTERACTION_MIN_DURATION, VALUE_INTERACTION_MIN_DURATION);
            mTarget = params.optInt(KEY_ERASER_TARGET);
            mRadius = ValueGenerator.generateStaticValue(params.opt(KEY_ERASER_RADIUS)).toPx();
            mDiameter = mRadius * 2;
            mRevertWhenSuccess = params.optInt(KEY_ERASER_REVERT_WHEN_SUCCESS, VALUE_NO_ERASER_REVERT);
            mRevertWhenFail = params.optInt(KEY_ERASER_REVERT_WHEN_FAIL, VALUE_NO_ERASER_REVERT);
        }
        // When no min duration is configured, the duration counts as already reached, so success
        // checks are not held back.
        mMinDurationDetected = !needOnMinDuration();
    }

    /**
     * Zeroing mCountWidth makes the next onTouchStart rebuild the grid with fresh flags, so
     * coverage starts again from zero.
     */
    private boolean tryRevert(boolean result, View view) {
        if ((result ? mRevertWhenSuccess : mRevertWhenFail) == VALUE_NEED_ERASER_REVERT) {
            mPath.reset();
            view.invalidate();
            mCountWidth = 0;
            return true;
        }
        return false;
    }

    /**
     * Points on or past an edge clamp to the first or last cell. For example, with a diameter of
     * 40, x=95 maps to column 2 and y=-3 maps to row 0.
     */
    private void flag(float x, float y) {
        int xIndex;
        if (x <= 0) {
            xIndex = 0;
        } else if (x >= mViewWidth) {
            xIndex = mCountWidth - 1;
        } else {
            xIndex = (int) x / mDiameter;
        }

        int yIndex;
        if (y <= 0) {
            yIndex = 0;
        } else if (y >= mViewHeight) {
            yIndex = mCountHeight - 1;
        } else {
            yIndex = (int) y / mDiameter;
        }
        int index = xIndex * mCountHeight + yIndex;
        mFlags.setValue(index, true);
    }

    private boolean calculateResult() {
        // Uses an integer percentage, which truncates. For example, 7 of 20 cells gives 35, which
        // passes a target of 35 but fails a target of 36.
        return mFlags.countTrue() * 100 / mFlags.getLength() >= mTarget;
    }

    @Override
    public Boolean onTouchStart(View view, MotionEvent event, PointF downPoint) {
        float x = event.getX();
        float y = event.getY();

        // The grid is built lazily on the first touch or after a revert. For example, a width of
        // 300 with a diameter of 40 gives ceil(7.5) = 8 columns.
        if (mCountWidth <= 0) {
            mViewWidth = view.getWidth();
            mViewHeight = view.getHeight();
            mCountWidth = (int) Math.ceil(mViewWidth * 1d / mDiameter);
            mCountHeight = (int) Math.ceil(mViewHeight * 1d / mDiameter);
            mFlags = new BooleanArray(mCountWidth * mCountHeight);
        }
        flag(x, y);
        mPath.addCircle(x, y, mRadius, Path.Direction.CW);
        view.invalidate();

        return null;
    }

    @Override
    public Boolean onTouchMove(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        // 超出事件view范围判定为无效，直接返回
        float x = event.getX();
        float y = event.getY();
        // Unlike flag's edge clamping, moves outside the view neither mark cells nor erase.
        if (x < 0 || x > mViewWidth || y < 0 || y > mViewHeight) {
            return null;
        }

        // 打标记
        flag(x, y);

        // 是否成功
        boolean result = mDetectInProgress && mMinDurationDetected && calculateResult();

        // 尝试恢复图层
        boolean withRevert = result && tryRevert(true, view);

        // 图层擦除
        if (!withRevert) {
            // When a revert just cleared the path, the new circle is skipped so the restored layer
            // stays intact.
            mPath.addCircle(x, y, mRadius, Path.Direction.CW);
            view.invalidate();
        }

        return result ? Boolean.TRUE : null;
    }

    @Override
    public Boolean onTouchEnd(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        // At the end of the gesture, detect-on-move is not required, only the min duration.
        boolean result = mMinDurationDetected && calculateResult();
        tryRevert(result, view);
        return result ? Boolean.TRUE : null;
    }

    @Override
    public Boolean onMinDuration(View view, MotionEvent event, PointF downPoint, PointF currentPoint) {
        boolean result = false;
        // Evaluates at most once until resetCheckStatus re-arms it; on that first firing, a
        // success check runs only when detect-on-move is set.
        if (!mMinDurationDetected) {
            mMinDurationDetected = true;
            result = mDetectInProgress && calculateResult();
            tryRevert(result, view);
        }
        return result ? Boolean.TRUE : null;
    }

    @Override
    public DLEvent getDLEvent() {
        return mEvent;
    }

    @Override
    public boolean needOnTouchMove() {
        return true;
    }

    @Override
    public boolean needOnMinDuration() {
        return mDetectMinDuration > 0;
    }

    @Override
    public int getMinDuration() {
        return mDetectMinDuration > 0 ? mDetectMinDuration : 0;
    }

    @Override
    public void resetCheckStatus() {
        mMinDurationDetected = !needOnMinDuration();
    }

    @Override
    public IDrawer getDrawer() {
        return this;
    }

    @Override
    public boolean needDraw() {
        return true;
    }

    /**
     * Clipping with DIFFERENCE excludes every erased circle from what is drawn afterwards; an
     * empty path skips the clip.
     */
    @Override
    public void beforeDraw(Canvas canvas, int width, int height) {
        if (!mPath.isEmpty()) {
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        }
    }

    @Override
    public void afterDraw(Canvas canvas, int width, int height) {
    }

}
