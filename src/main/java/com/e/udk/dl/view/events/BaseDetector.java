/*
 * Abstract touch detector that drives drag and touch-visualization helpers and asks a subclass's
 * detect() whether the gesture matches. The constructor reads the event params once to fix whether
 * matching runs during moves, the minimum interaction duration, and which helper to create. A
 * gesture flows onTouchStart, then onTouchMove calls, an optional onMinDuration, then onTouchEnd.
 * Each callback returns Boolean.TRUE on a match and null otherwise. mMinDurationDetected blocks
 * matching until onMinDuration runs, and resetCheckStatus blocks it again for the next gesture.
 */
package com.e.udk.dl.view.events;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.drawer.TouchVisualizationDrawer;

import org.json.JSONObject;

public abstract class BaseDetector implements IDetector {

    private final DLEvent mEvent;

    private final boolean mDetectInProgress;    // 是否有过程检测
    private final DragHelper mDragHelper;    // 拖动事件帮助器
    private final TouchVisualizationDrawer mTouchDrawer ; // 触摸点可视化帮助器
    /**
     * Stays 0 when params are empty, and needOnMinDuration only counts values above 0, so zero or
     * negative means no wait.
     */
    private final int mDetectMinDuration;       // 最小检测时间
    /**
     * Starts true when no minimum duration is needed, so matching is not blocked; otherwise
     * onMinDuration sets it.
     */
    private boolean mMinDurationDetected;       // 是否已完成最小时间检测

    public BaseDetector(DLEvent event) {
        mEvent = event;
        JSONObject params;
        if ((params = event.params) != null && params.length() > 0) {
            mDetectInProgress = params.optInt(KEY_DETECT_ON_MOVE) == VALUE_DETECT_ON_MOVE;
            mDetectMinDuration = params.optInt(KEY_INTERACTION_MIN_DURATION, VALUE_INTERACTION_MIN_DURATION) ;
            // Must follow the mDetectMinDuration assignment, because needOnMinDuration reads that
            // field.
            mMinDurationDetected = !needOnMinDuration();
            mDragHelper = DragHelper.create(params);
            // The drawer is built only when there is no drag helper, so at most one of the two is
            // active.
            mTouchDrawer = mDragHelper == null ? TouchVisualizationDrawer.create(params) : null;
        }else {
            mDetectInProgress = false;
            mDragHelper = null;
            mTouchDrawer =null;
            mDetectMinDuration = 0 ;
            mMinDurationDetected = !needOnMinDuration();
        }
    }

    @Override
    public Boolean onTouchStart(View v, MotionEvent event, PointF down) {
        if (mDragHelper != null) {
            mDragHelper.start(v, down);
        }
        if(mTouchDrawer != null) {
            mTouchDrawer.onTouchStart(v,event);
        }
        // Null means this detector makes no decision on touch down.
        return null;
    }

    @Override
    public Boolean onTouchMove(View v, MotionEvent event, PointF down, PointF current) {
        // Short-circuits, so detect() is called only when move-time matching is on and the minimum
        // duration has passed.
        boolean detected = mDetectInProgress && mMinDurationDetected && detect(v, event, down, current);
        if (mDragHelper != null) {
            if (detected) {
                // A match snaps the drag helper with adsorb(true) instead of moving it, and the
                // drawer ends its trace early.
                mDragHelper.adsorb(true,v);
            } else {
                mDragHelper.drag(v, current);
            }

        }
        if(mTouchDrawer != null) {
           if(detected) {
               mTouchDrawer.onTouchEnd(v,event);
           }else{
               mTouchDrawer.onTouchMove(v, event);
           }
        }
        return detected ? Boolean.TRUE : null;
    }

    @Override
    public Boolean onTouchEnd(View v, MotionEvent event, PointF down, PointF up) {
        // Unlike moves, the final check ignores mDetectInProgress and is blocked only by the
        // minimum duration.
        boolean detected = mMinDurationDetected && detect(v, event, down, up);
        if (mDragHelper != null) {
            // The drag helper always gets the end result, so a failed gesture calls adsorb(false).
            mDragHelper.adsorb(detected, v);
        }
        if(mTouchDrawer != null) {
            mTouchDrawer.onTouchEnd(v,event);
        }
        return detected ? Boolean.TRUE : null;
    }

    @Override
    public Boolean onMinDuration(View v, MotionEvent event, PointF down, PointF current) {
        boolean detected = false;
        // Runs once per gesture; later calls before resetCheckStatus return null.
        if(!mMinDurationDetected){
            mMinDurationDetected = true ;
            // Opening the block alone does not fire the event unless move-time matching is on.
            detected = mDetectInProgress && detect(v, event, down, current) ;
        }
        if(mDragHelper != null && detected){
            mDragHelper.adsorb(true,v);
        }
        if(mTouchDrawer != null && detected){
            mTouchDrawer.onTouchEnd(v,event);
        }
        return detected ? Boolean.TRUE : null;
    }

    @Override
    public DLEvent getDLEvent() {
        return mEvent;
    }

    @Override
    public boolean needOnTouchMove() {
        // Move events are needed for move-time matching or to feed either helper.
        return mDetectInProgress || mDragHelper != null || mTouchDrawer != null;
    }

    @Override
    public boolean needOnMinDuration(){
        return mDetectMinDuration > 0 ;
    }

    @Override
    public int getMinDuration() {
        // Negative durations come back as 0.
        return (mDetectMinDuration > 0 ? mDetectMinDuration : 0) ;
    }

    @Override
    public void resetCheckStatus(){
        mMinDurationDetected = !needOnMinDuration();
    }

    /**
     * 检测事件是否满足条件
     *
     * @param v       触摸的View
     * @param event   触摸事件
     * @param down    落点坐标
     * @param current 当前点坐标
     * @return 事件是否满足条件
     */
    abstract boolean detect(View v, MotionEvent event, PointF down, PointF current);

    @Override
    public IDrawer getDrawer() {
        return mTouchDrawer;
    }
}
