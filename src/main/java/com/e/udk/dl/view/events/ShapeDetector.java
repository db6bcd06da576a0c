/*
 * Matches the path drawn during one gesture against a shape given in the event's params. Raw
 * screen points from the down, each move and the up are collected into a target list. detect
 * scores that list against the source points with ShapeGestureRecognizer and passes when the score
 * reaches the expected similarity.
 */
package com.e.udk.dl.view.events;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.view.events.gesture.ShapeGestureRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ShapeDetector extends BaseDetector {

    private static final String KEY_SIMILARITY = "sml";//similarity
    private static final String KEY_POINTS = "pts";
    private static final String KEY_MODE = "rtdrn";
    private static final float VALUE_EXPECT_SIMILARITY = 0;
    private static final int VALUE_MODE_NORMAL = 0;
    private static final int VALUE_MODE_STRICT = 1;
    private final float mExpectSimilarity;
    private final List<PointF> mSourcePoints;
    private final boolean mStrictMode;
    private List<PointF> mTargetPoints;

    ShapeDetector(@NonNull DLEvent event) {
        super(event);
        JSONObject params = event.params;
        // Without params there is no source shape, the expected similarity is 0 and the mode is
        // normal.
        if (params == null || params.length() <= 0) {
            mExpectSimilarity = VALUE_EXPECT_SIMILARITY;
            mStrictMode = false;
            mSourcePoints = null;
            return;
        }

        // Strict mode only when the mode key holds exactly 1.
        mStrictMode = params.optInt(KEY_MODE, VALUE_MODE_NORMAL) == VALUE_MODE_STRICT;

        // Clamped to [-1, 1]: 1.4 becomes 1 and -3 becomes -1.
        double expectSimilarity = params.optDouble(KEY_SIMILARITY, VALUE_EXPECT_SIMILARITY);
        expectSimilarity = expectSimilarity > 1 ? 1 : expectSimilarity;
        expectSimilarity = expectSimilarity < -1 ? -1 : expectSimilarity;//clamp
        mExpectSimilarity = (float) expectSimilarity;

        JSONArray ptsParams = params.optJSONArray(KEY_POINTS);
        if (ptsParams == null) {
            mSourcePoints = null;
            return;
        }

        int ptsParamsLength = ptsParams.length();
        if (ptsParamsLength <= 0) {
            mSourcePoints = null;
            return;
        }

        // Points arrive as a flat array x0, y0, x1, y1 and so on. An odd length leaves the last y
        // at 0, so five values give three points, the third being (x2, 0).
        mSourcePoints = new ArrayList<>((ptsParamsLength + 1) / 2);
        for (int i = 0; i < ptsParamsLength; i += 2) {
            float pointX = (float) ptsParams.optDouble(i, 0);
            float pointY = (float) ptsParams.optDouble(i + 1, 0);
            mSourcePoints.add(new PointF(pointX, pointY));
        }
    }

    @Override
    public @Nullable Boolean onTouchStart(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint) {
        // A new list on each down keeps points from an earlier gesture out.
        mTargetPoints = new ArrayList<>(20);
        mTargetPoints.add(downPoint);
        return super.onTouchStart(view, event, downPoint);
    }

    @Override
    public @Nullable Boolean onTouchMove(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint) {
        // Null only before the first down has been seen.
        if (mTargetPoints != null) {
            mTargetPoints.add(currentPoint);
        }
        return super.onTouchMove(view, event, downPoint, currentPoint);
    }

    @Override
    public @Nullable Boolean onTouchEnd(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint) {
        if (mTargetPoints != null) {
            mTargetPoints.add(currentPoint);
        }
        return super.onTouchEnd(view, event, downPoint, currentPoint);
    }

    @Override
    boolean detect(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint) {
        float shapeResult = ShapeGestureRecognizer.recognizeGesture(mSourcePoints, mTargetPoints, mStrictMode);
        // Inclusive test: with the default threshold of 0, a score of exactly 0 passes.
        return shapeResult >= mExpectSimilarity;
    }
}
