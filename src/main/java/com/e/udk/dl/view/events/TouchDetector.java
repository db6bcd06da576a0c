/*
 * Reports raw touches rather than recognizing a gesture. On down, up and cancel it writes an
 * action code into the event's params, plus the touch position and view size in dp, so the
 * listener sees the latest phase. Start answers false and end answers true, so EventHelper calls
 * the listener on both, and only an accepted end finishes the gesture.
 */
package com.e.udk.dl.view.events;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.utils.PxUtils;
import com.e.udk.dl.view.drawer.IDrawer;

import org.json.JSONException;

/**
 * Detect touch and record touch down point and touch up point
 */
class TouchDetector implements IDetector {

    /**
     * Codes written under TOUCH_EVENT: down 1, up 3, cancel 4.
     */
    private static final int TOUCH_EVENT_DOWN = 0b0001;
    private static final int TOUCH_EVENT_UP = 0b0011;
    private static final int TOUCH_EVENT_CANCEL = 0b0100;

    private final DLEvent mEvent;
    private final boolean mDetectInProgress;

    public TouchDetector(DLEvent event) {
        this.mEvent = event;
        // Needs non-null params; moves are delivered only when the move key holds 1.
        this.mDetectInProgress = event.params.optInt(KEY_DETECT_ON_MOVE) == VALUE_DETECT_ON_MOVE;
    }

    private void putParams(View view, MotionEvent event){
        int touchEvent = -1;
        // Moves and other actions leave params unchanged, so a move callback carries the values
        // written at the down.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchEvent = TOUCH_EVENT_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                touchEvent = TOUCH_EVENT_UP;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchEvent = TOUCH_EVENT_CANCEL;
                break;
            default:
                return;
        }
        try {
            // Positions come from getX and getY, which are relative to the view, unlike the raw
            // screen points detectors receive; a JSONException skips the remaining writes
            // silently.
            mEvent.params.put(DLEvent.TOUCH_EVENT, touchEvent);
            mEvent.params.put(DLEvent.TOUCH_X, PxUtils.px2dp(event.getX()));
            mEvent.params.put(DLEvent.TOUCH_Y, PxUtils.px2dp(event.getY()));
            mEvent.params.put(DLEvent.VIEW_WIDTH, PxUtils.px2dp(view.getWidth()));
            mEvent.params.put(DLEvent.VIEW_HEIGHT, PxUtils.px2dp(view.getHeight()));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public @Nullable Boolean onTouchStart(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint) {
        putParams(view, event);
        return false;
    }

    @Override
    public @Nullable Boolean onTouchMove(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint) {
        // With move delivery on, this false answer makes EventHelper call the listener on every
        // move.
        return false;
    }

    @Override
    public @Nullable Boolean onTouchEnd(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint) {
        // EventHelper's cancel path also calls this method, so params then carry the cancel code,
        // though that answer is ignored there.
        putParams(view, event);
        return true;
    }

    @Override
    public @Nullable Boolean onMinDuration(@NonNull View view, @NonNull MotionEvent event, @NonNull PointF downPoint, @NonNull PointF currentPoint) {
        // Never scheduled, because needOnMinDuration answers false.
        return null;
    }

    @Override
    public @Nullable DLEvent getDLEvent() {
        return mEvent;
    }

    @Override
    public boolean needOnTouchMove() {
        return mDetectInProgress;
    }

    @Override
    public boolean needOnMinDuration() {
        return false;
    }

    @Override public int getMinDuration() {
        return IDetector.VALUE_INTERACTION_MIN_DURATION;
    }

    @Override
    public @Nullable IDrawer getDrawer() {
        return null;
    }

    @Override
    public void resetCheckStatus() {
    }
}
