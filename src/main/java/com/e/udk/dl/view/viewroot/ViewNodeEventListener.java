/*
 * Forwards event callbacks from a ViewNode tree to an optional IEventHandler and adds root-level
 * automatic behavior on top. onStart and onEnd only forward. onProgress forwards, then can drive
 * an animation group by the progress value and bind data on the root. onEvent forwards, then
 * always runs the root's autoLogic, even with no handler, and returns the handler's result or
 * false.
 */
package com.e.udk.dl.view.viewroot;

import android.text.TextUtils;

import com.e.udk.dl.animations.DLAnimatorGroup;
import com.e.udk.dl.view.IEventHandler;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.events.DLEvent;

/**
 * Created lazily by ViewRoot.registerEventHandler and installed once on the root node, so the
 * handler can be swapped or cleared later without reinstalling this listener.
 */
class ViewNodeEventListener implements ViewNode.EventListener {


    /**
     * Null means no handler is registered, and onStart, onProgress and onEnd then do nothing.
     */
    private IEventHandler mEventHandler;
    private final ViewRoot mRoot;

    ViewNodeEventListener(ViewRoot viewRoot) {
        this.mRoot = viewRoot;
    }


    @Override
    public void onStart(ViewNode v, DLEvent action) {
        if (null == mEventHandler) return;
        // 在 onEvent 中已经处理了 startAnimationOnEvent 逻辑了
        mEventHandler.onStart(v, action);
    }

    @Override
    public void onProgress(ViewNode v, DLEvent action, float progress) {
        // This early return also skips the progress-driven animation and data binding below, so
        // those only happen while a handler is registered.
        if (null == mEventHandler) return;
        mEventHandler.onProgress(v, action, progress);

        // 进度绑定动画
        if (!TextUtils.isEmpty(action.showAnimationFraction)) {
            DLAnimatorGroup animatorGroup = mRoot.getAnimationFactory().animation(action.showAnimationFraction);
            if (null != animatorGroup) {
                animatorGroup.showFraction(progress);
            }
        }

        // 进度绑定数据
        if (null != action.bindDataOnProgress) {
            // Binds the event's params, not bindDataOnProgress; that field only acts as a switch
            // here.
            mRoot.bindData(action.params);
        }
    }

    @Override
    public boolean onEvent(ViewNode v, DLEvent action) {
        boolean r = false;
        // Unlike the other callbacks, onEvent does not return early without a handler: autoLogic
        // below still runs, and the result stays false.
        if (null != mEventHandler) {
            r = mEventHandler.onEvent(v, action);
        }

        // 完成自动绑定变量、动画等逻辑
        mRoot.autoLogic(v, action.startAnimationOnEvent, action.bindDataOnEvent, action.bindSelfDataOnEvent);

        return r;
    }

    @Override
    public void onEnd(ViewNode v, DLEvent action) {
        if (null == mEventHandler) return;
        mEventHandler.onEnd(v, action);
    }

    /**
     * Passing null detaches the handler; ViewRoot.clear does this.
     */
    void setEventHandler(IEventHandler eventListener) {
        this.mEventHandler = eventListener;
    }
}
