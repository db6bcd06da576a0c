/*
 * Contract that EventHelper drives for every detector: one call per touch phase plus an optional
 * delayed check. Each call returns a nullable Boolean, where null means interaction without a
 * result, true a match and false no match. The two need flags decide which EventHelper lists hold
 * the detector, and resetCheckStatus is called once each gesture ends.
 */
package com.e.udk.dl.view.events;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.view.drawer.IDrawer;

public interface IDetector {

    /**
     * Params key whose value 1 asks for move calls.
     */
    String KEY_DETECT_ON_MOVE = "dm";//whether to detect on move or not
    int VALUE_DETECT_ON_MOVE = 1;
    /**
     * Params key for the hold delay in milliseconds, 0 by default.
     */
    String KEY_INTERACTION_MIN_DURATION = "imnd";//milliseconds
    int VALUE_INTERACTION_MIN_DURATION = 0;

    @Nullable Boolean onTouchStart(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint);
    @Nullable Boolean onTouchMove(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint);
    @Nullable Boolean onTouchEnd(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint);
    @Nullable Boolean onMinDuration(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint);

    @Nullable DLEvent getDLEvent();

    boolean needOnTouchMove();

    boolean needOnMinDuration();
    int getMinDuration();

    void resetCheckStatus();

    @Nullable IDrawer getDrawer();
}
