/*
 * Turns raw touches on a node's native view into detector answers and listener callbacks.
 * bindEvents builds one detector per configured event and installs this object as touch listener,
 * and as click listener for plain clicks. onTouch then routes each action to a handle method, and
 * handleTouchResult turns each detector's Boolean answer into a listener call and a per-gesture
 * state. That state decides whether the event is consumed and is reset on up or cancel.
 * Minimum-duration checks are posted to the main handler on down and removed on up or cancel; they
 * read the same shared point and event fields.
 */
package com.e.udk.dl.view.events;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.IMotionHelper;
import com.e.udk.dl.utils.DLHandler;
import com.e.udk.dl.view.IEventHandler;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.foundation.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventHelper implements View.OnTouchListener, View.OnClickListener, IEventHandler {

    /**
     * Per-gesture state, moved only by handleTouchResult and reset to INIT after up or cancel;
     * FINISH blocks every further detector call until the next down.
     */
    private final static int TOUCH_STATE_INIT = 0;
    private final static int TOUCH_STATE_TRUE = 1;
    private final static int TOUCH_STATE_FALSE = 2;
    private final static int TOUCH_STATE_FINISH = 3;

    /**
     * Raw screen coordinates of the last down, passed to every detector call of that gesture.
     */
    private PointF mTouchDownPoint;
    /**
     * Last event and view seen by onTouch, kept so the delayed minimum-duration checks have
     * arguments to pass to the detector.
     */
    private MotionEvent mCurrentMotionEvent;
    private PointF mTouchCurrentPoint;
    private View mView;
    private int mTouchState = TOUCH_STATE_INIT;
    /**
     * Set by handleTouchUp so a cancel arriving after an up does not end the detectors a second
     * time.
     */
    private boolean mHasTouchUp;
    /**
     * bindEvents leaves these lists null rather than empty, so a null test means there is nothing
     * of that kind.
     */
    private List<IDetector> mAllDetectors;
    private List<IDetector> mMovingDetectors;
    private List<IDetector> mMinDurationDetectors;
    /**
     * Every runnable posted for minimum-duration checks; removeAllMinDurationCheck walks this
     * list.
     */
    private List<Runnable> mCheckMinDurationRunnableList;
    /**
     * Click handled through the platform click listener instead of a detector.
     */
    private DLEvent mSystemClickEvent;

    /**
     * Resolved lazily at the first callback of a gesture and cleared on each down.
     */
    private ViewNode mCurrentTouchViewNode;
    private final ViewNode mViewNode;
    private final ViewNode.EventListener mListener;

    public EventHelper(@NonNull ViewNode viewNode, @NonNull ViewNode.EventListener listener) {
        mViewNode = viewNode;
        mListener = listener;
    }

    /**
     * The loop breaks after its first pass, so only the direct parent receives the request.
     */
    public static void handleInterceptTouchEvent(View view, boolean disallowIntercept) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            break;
        }
    }

    private @NonNull PointF generatePoint(@NonNull MotionEvent event) {
        return new PointF(event.getRawX(), event.getRawY());
    }

    private boolean isEventFinish() {
        return mTouchState == TOUCH_STATE_FINISH;
    }

    /**
     * A null answer marks the gesture as interacted without any callback. Any other answer always
     * reaches the listener. If the listener accepts a true answer, the gesture finishes and the
     * event's finished count rises; if it accepts a false answer, the state becomes TRUE. If the
     * listener refuses, a true answer still yields TRUE, and a false answer yields FALSE only from
     * INIT, so a refusal never downgrades TRUE.
     */
    private void handleTouchResult(@Nullable Boolean result, @NonNull IDetector detector) {
        //process result
        if (result == null) {
            mTouchState = TOUCH_STATE_TRUE;
            return;
        }

        @NonNull DLEvent event = detector.getDLEvent();
        if (callbackWithComponentId(event)) {
            if (result) {
                mTouchState = TOUCH_STATE_FINISH;
                event.incrementFinishedCount();
            } else {
                mTouchState = TOUCH_STATE_TRUE;
            }
        } else if (result) {
            mTouchState = TOUCH_STATE_TRUE;
        } else {
            if (mTouchState == TOUCH_STATE_INIT) {
                mTouchState = TOUCH_STATE_FALSE;
            }
        }
    }

    /**
     * Lifecycle onStart is still sent to events that want it even when the detector itself was
     * skipped.
     */
    private void handleTouchDown(View v, MotionEvent event) {
        Boolean result;
        for (IDetector detector : mAllDetectors) {
            @Nullable DLEvent dlEvent = detector.getDLEvent();
            if (dlEvent == null) {
                continue;
            }

            if (!isEventFinish() && dlEvent.allowInteract()) {
                result = detector.onTouchStart(v, event, mTouchDownPoint);
                handleTouchResult(result, detector);
            }

            if (dlEvent.needLifecycle) {
                mListener.onStart(mViewNode, dlEvent);
            }
        }
    }

    /**
     * resetCheckStatus runs for each detector whether or not it was asked, so the next gesture
     * starts clean.
     */
    private void handleTouchUp(View v, MotionEvent event) {
        Boolean result;
        mHasTouchUp = true;
        mTouchCurrentPoint = generatePoint(event);
        for (IDetector detector : mAllDetectors) {
            @Nullable DLEvent dlEvent = detector.getDLEvent();
            if (dlEvent == null) {
                continue;
            }

            if (!isEventFinish() && dlEvent.allowInteract()) {
                result = detector.onTouchEnd(v, event, mTouchDownPoint, mTouchCurrentPoint);
                handleTouchResult(result, detector);
            }

            if (dlEvent.needLifecycle) {
                mListener.onEnd(mViewNode, dlEvent);
            }
            detector.resetCheckStatus();
        }
    }

    private void handleTouchMove(View v, MotionEvent event) {
        Boolean result;
        mTouchCurrentPoint = generatePoint(event);
        for (IDetector detector : mMovingDetectors) {
            @Nullable DLEvent dlEvent = detector.getDLEvent();
            if (dlEvent == null) {
                continue;
            }
            if (!isEventFinish() && dlEvent.allowInteract()) {
                result = detector.onTouchMove(v, event, mTouchDownPoint, mTouchCurrentPoint);
                handleTouchResult(result, detector);
            }
        }
    }

    /**
     * Detector answers are ignored here, so a cancel never triggers onEvent or changes the state.
     * onTouchEnd runs even after the gesture finished, unlike the up path. The whole step is
     * skipped when an up was already handled.
     */
    private void handleTouchCancel(View v, MotionEvent event) {
        if (!mHasTouchUp) {
            mTouchCurrentPoint = generatePoint(event);
            for (IDetector detector : mAllDetectors) {
                @Nullable DLEvent dlEvent = detector.getDLEvent();
                if (dlEvent == null) {
                    continue;
                }

                if (dlEvent.allowInteract()) {
                    detector.onTouchEnd(v, event, mTouchDownPoint, mTouchCurrentPoint);
                }
                if (dlEvent.needLifecycle) {
                    mListener.onEnd(mViewNode, detector.getDLEvent());
                }
                detector.resetCheckStatus();
            }
        }
    }

    /**
     * Called after onTouch computed its return value, so that value still reflects the gesture
     * being closed.
     */
    private void tryClearInteractedFlag(int action) {
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchState = TOUCH_STATE_INIT;
            mHasTouchUp = false;
        }
    }

    /**
     * Tags the event with the component under the down point and the closest complex component
     * info, then returns whether the listener accepted it.
     */
    private boolean callbackWithComponentId(@NonNull DLEvent event) {
        if (mCurrentTouchViewNode == null) {
            mCurrentTouchViewNode = getTouchView(mViewNode, mTouchDownPoint);
        }
        if (mCurrentTouchViewNode != null) {
            event.setComponentId(mCurrentTouchViewNode.getComponentId());
        } else {
            event.setComponentId(DLEvent.NO_COMPONENT_ID);
        }
        if (mViewNode != null) {
            event.setComplexComponentInfo(mViewNode.getClosestComplexComponentInfo());
        }
        return mListener.onEvent(mViewNode, event);
    }

    /**
     * Returns the deepest node under the point with a nonzero component id; higher child indexes
     * are tried first, and only layouts or nodes with an id are tested. Example: a layout holds a
     * plain view with id 0 and a sub-layout containing a node with id 5. A touch inside that node
     * returns it, while a hit sub-layout that yields id 0 is passed over and the search continues.
     * With no match the layout itself is returned.
     */
    private @Nullable
    ViewNode getTouchView(@NonNull ViewNode view, @Nullable PointF point) {
        if (point == null) {
            return null;
        }
        if (!(view instanceof Layout)) {
            return view;
        }

        Layout layout = (Layout) view;
        int childCount = layout.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            ViewNode child = layout.getChildAt(i);
            if ((child instanceof Layout) || child.getComponentId() != 0) {
                if (isTouchInView(child, point)) {
                    ViewNode deepChild = getTouchView(child, point);
                    if (deepChild.getComponentId() != 0) {
                        return deepChild;
                    }
                }
            }
        }
        return view;
    }

    /**
     * Compares truncated raw screen coordinates with the node's visible rect on screen; a node
     * without one never matches.
     */
    private boolean isTouchInView(@Nullable ViewNode viewNode, @NonNull PointF point) {
        if (viewNode == null) {
            return false;
        }
        Rect rect = viewNode.getVisibleRectOnScreen();
        if (rect == null) {
            return false;
        }
        return rect.contains((int) point.x, (int) point.y);
    }

    /**
     * Posts one check per detector, each delayed by that detector's own minimum duration in
     * milliseconds.
     */
    private void startAllMinDurationCheck() {
        if (mMinDurationDetectors == null || mMinDurationDetectors.isEmpty()) {
            return;
        }
        for (IDetector detector : mMinDurationDetectors) {
            if (mCheckMinDurationRunnableList == null) {
                mCheckMinDurationRunnableList = new ArrayList<>(mMinDurationDetectors.size());
            }
            Runnable runnable = new CheckForMinDuration(detector);
            mCheckMinDurationRunnableList.add(runnable);
            Logger.debug("postDelayed MinDurationCheck, getMinDuration = %d", detector.getMinDuration());
            DLHandler.main().postDelayed(runnable, detector.getMinDuration());
        }
    }

    /**
     * Keeps checks posted for this gesture from firing after an up or cancel.
     */
    private void removeAllMinDurationCheck() {
        if (mCheckMinDurationRunnableList == null || mCheckMinDurationRunnableList.isEmpty()) {
            return;
        }

        for (Runnable runnable : mCheckMinDurationRunnableList) {
            DLHandler.main().removeCallbacks(runnable);
        }
    }

    /**
     * Does nothing until the native view exists and is initialized. A click uses a custom detector
     * only when isCustomClick agrees; otherwise it uses the platform click listener with focus
     * disabled. Shake and twist get their ids at bind time, since no touch point exists, and are
     * dropped when the context has no helper for them.
     */
    public void bindEvents(@NonNull List<DLEvent> events) {
        View view = mViewNode.getNativeView();
        if (!mViewNode.isViewInitialized() || view == null) {
            return;
        }

        final int size = events.size();
        mAllDetectors = new ArrayList<>(size);
        mMovingDetectors = new ArrayList<>(size);
        mMinDurationDetectors = new ArrayList<>(size);
        for (DLEvent event : events) {

            IDetector detector = null;
            switch (event.type) {
                case DLEvent.CLICK:
                    if (ClickOrSlideDetector.isCustomClick(event.params, mViewNode.getDLContext())) {
                        detector = new ClickOrSlideDetector(event, mViewNode.getDLContext().getSlideBreakthroughConfig());
                    } else {
                        mSystemClickEvent = event;
                        view.setOnClickListener(this);
                        view.setFocusable(false);
                    }
                    break;
                case DLEvent.TOUCH:
                    detector = new TouchDetector(event);
                    break;
                case DLEvent.SLIDE:
                    detector = new ClickOrSlideDetector(event, mViewNode.getDLContext().getSlideBreakthroughConfig());
                    break;
                case DLEvent.SHAPE:
                    detector = new ShapeDetector(event);
                    break;
                case DLEvent.SHAKE:
                    IMotionHelper shakeHelper = mViewNode.getDLContext().getShakeHelper();
                    if (shakeHelper == null) {
                        break;
                    }
                    event.setComponentId(mViewNode.getComponentId());
                    event.setComplexComponentInfo(mViewNode.getClosestComplexComponentInfo());
                    shakeHelper.init(mViewNode, event, this);
                    shakeHelper.start();
                    break;
                case DLEvent.TWIST:
                    IMotionHelper twistHelper = mViewNode.getDLContext().getTwistHelper();
                    if (twistHelper == null) {
                        break;
                    }
                    event.setComponentId(mViewNode.getComponentId());
                    event.setComplexComponentInfo(mViewNode.getClosestComplexComponentInfo());
                    twistHelper.init(mViewNode, event, this);
                    twistHelper.start();
                    break;
                case DLEvent.ERASER:
                    detector = new EraserDetector(event);
                    break;
                default:
                    break;
            }
            if (detector != null) {
                mAllDetectors.add(detector);
                if (detector.needOnTouchMove()) {
                    mMovingDetectors.add(detector);
                }
                if (detector.needOnMinDuration()) {
                    mMinDurationDetectors.add(detector);
                }
                mViewNode.addSubDrawer(detector.getDrawer());
            }
        }
        // Empty lists become null so onTouch and startAllMinDurationCheck can skip work with one
        // null test.
        if(mMovingDetectors != null && mMovingDetectors.size() <= 0){
            mMovingDetectors = null;
        }
        if(mMinDurationDetectors != null && mMinDurationDetectors.size() <= 0){
            mMinDurationDetectors = null;
        }
        if(mAllDetectors != null && mAllDetectors.size() <= 0){
            mAllDetectors = null;
        }

        // With only a system click, onTouch returns false after its down bookkeeping, so the view
        // still delivers the click itself.
        if (mAllDetectors != null || mSystemClickEvent != null) {
            view.setOnTouchListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The click counts as finished only when the listener accepts it.
        if (callbackWithComponentId(mSystemClickEvent)) {
            mSystemClickEvent.incrementFinishedCount();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!mViewNode.isViewInitialized()) {
            return false;
        }

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // A view scaled to zero on either axis does not take the gesture.
            if (v != null && (v.getScaleX() == 0 || v.getScaleY() == 0)) {
                return false;
            }

            // Each down resets the points and the touched node, so the component lookup is redone
            // for the new gesture.
            mTouchDownPoint = generatePoint(event);
            mTouchCurrentPoint = mTouchDownPoint;
            mCurrentTouchViewNode = null;
            DLContext dlContext = mViewNode.getDLContext();
            // In slide breakthrough mode the parent is told not to intercept from the first down
            // onward.
            if (dlContext != null && dlContext.isSlideBreakthrough()) {
                handleInterceptTouchEvent(v, true);
            }
        }
        if (mAllDetectors == null) {
            return false;
        }

        this.mCurrentMotionEvent = event;
        this.mView = v;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(v, event);
                startAllMinDurationCheck();
                break;
            case MotionEvent.ACTION_UP:
                removeAllMinDurationCheck();
                handleTouchUp(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMovingDetectors == null) {
                    break;
                }
                handleTouchMove(v, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                removeAllMinDurationCheck();
                handleTouchCancel(v, event);
                break;
            // Other actions, such as extra pointers going down, are not consumed.
            default:
                return false;
        }

        // Example: when the listener accepts a TouchDetector's up answer, the state is FINISH, so
        // the up is consumed and no system click follows. A clickable view with state TRUE still
        // gets the event.
        final boolean shouldDisableDispatchEvent = isEventFinish() || (mTouchState == TOUCH_STATE_TRUE && !v.isClickable());
        tryClearInteractedFlag(action);

        return shouldDisableDispatchEvent;
    }

    /**
     * Motion helpers report through these forwarding methods straight to the node's listener,
     * bypassing the touch state.
     */
    @Override
    public void onStart(ViewNode viewNode, DLEvent event) {
        mListener.onStart(viewNode, event);
    }

    @Override
    public void onProgress(ViewNode viewNode, DLEvent event, float progress) {
        mListener.onProgress(viewNode, event, progress);
    }

    @Override
    public boolean onEvent(ViewNode viewNode, DLEvent event) {
        return mListener.onEvent(viewNode, event);
    }

    @Override
    public void onEnd(ViewNode viewNode, DLEvent event) {
        mListener.onEnd(viewNode, event);
    }

    /**
     * Skips when the gesture already finished; otherwise the detector's answer goes through the
     * same state handling as touch answers.
     */
    private final class CheckForMinDuration implements Runnable {
        IDetector mDetector;

        private CheckForMinDuration(IDetector detector) {
            this.mDetector = detector;
        }

        @Override
        public void run() {
            if (!isEventFinish()) {
                Boolean result = mDetector.onMinDuration(mView, mCurrentMotionEvent, mTouchDownPoint, mTouchCurrentPoint);
                handleTouchResult(result, mDetector);
            }
        }
    }

}
