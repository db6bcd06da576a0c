/*
 * Wraps a ViewNode render tree as the outermost dynamic view. It builds the Android root view,
 * owns the animation factory, the named animatable images and a DataBus, and routes node events
 * and state changes back into animation and data binding. Calls need an order: attachViewNode
 * first, then attachDLContext, which initializes the node's view and generates the animation
 * groups. It then may wrap the view with a dark mode mask, ties window attach and detach to
 * sensors and animations, and activates the DataBus. clear releases resources only in the active
 * cache state and then moves it to idle.
 */
package com.e.udk.dl.view.viewroot;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.IMotionHelper;
import com.e.udk.dl.animations.AnimationListener;
import com.e.udk.dl.animations.DLAnimationFactory;
import com.e.udk.dl.animations.DLAnimatorGroup;
import com.e.udk.dl.data.DataBus;
import com.e.udk.dl.states.DLState;
import com.e.udk.dl.states.IStateHandler;
import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.template.TemplateInfo;
import com.e.udk.dl.view.IEventHandler;
import com.e.udk.dl.view.INativeViewGroup;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.layout.LayoutPerfCollector;
import com.e.udk.dl.view.layout.ViewLayoutEngine;
import com.e.udk.dl.view.layout.params.NativeLayoutParams;
import com.e.udk.dl.view.viewroot.cache.ViewRootCacheState;
import com.e.udk.dl.view.widget.image.BaseImage;
import com.e.udk.foundation.utils.log.zhc.ZHCEngineLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过dl命令转成native代码后，可以获取到root对象
 */
public class ViewRoot implements IViewRoot, ViewNode.StateListener {

    private static final String TAG = "RootView";

    /**
     * Set by attachDLContext; while it is null the attach and detach callbacks and both sensor
     * methods do nothing.
     */
    private DLContext mDLContext;

    /**
     * Root of the render tree; most delegating methods check it for null and skip their work.
     */
    private ViewNode mViewNode;

    private ViewNodeEventListener mEventListener;
    private IStateHandler mStateHandler;
    private String mDynamicScript;

    // 界面第一次能看到的时候，播放默认的动画
    private boolean mFirstAttachToWindow = true;

    /**
     * Starts disabled; clear acts only in STATE_ACTIVE, so the owner must set the state through
     * setCacheState for clear to release anything.
     */
    private int mCacheState = ViewRootCacheState.STATE_DISABLED;

    /**
     * Created in the constructor, so getAnimationFactory never returns null even before attach;
     * its groups are only generated in attachDLContext.
     */
    private final DLAnimationFactory mAnimationFactory;
    public ViewRoot() {
        mAnimationFactory = new DLAnimationFactory();
    }

    // 以Animatable标记的img
    private final Map<String, BaseImage> mAnimatableMap = new HashMap<>();

    // 数据绑定总线。
    @NonNull
    private final DataBus mDataBus = new DataBus();

    /**
     * Either the node's native view or a FrameLayout wrapping it; null before attachDLContext
     * finds a native view and after clear.
     */
    private View mRootView;

    /**
     * Starts the shake and twist motion helpers from the context when they exist; runs on every
     * window attach.
     */
    private void startSensor() {
        if (null == mDLContext) return;
        IMotionHelper shakeHelper = mDLContext.getShakeHelper();
        if (null != shakeHelper) {
            shakeHelper.start();
        }
        IMotionHelper twistHelper = mDLContext.getTwistHelper();
        if (null != twistHelper) {
            twistHelper.start();
        }
    }

    /**
     * Counterpart of startSensor, run on window detach and from clear.
     */
    private void stopSensor() {
        if (null == mDLContext) return;
        IMotionHelper shakeHelper = mDLContext.getShakeHelper();
        if (null != shakeHelper) {
            shakeHelper.stop();
        }
        IMotionHelper twistHelper = mDLContext.getTwistHelper();
        if (null != twistHelper) {
            twistHelper.stop();
        }
    }

    private TemplateInfo mTemplateInfo;

    // 暗黑模式
    private final static String TAG_DARK_MODE = "gdtdmmt";

    @Override
    public void attachViewNode(@NonNull ViewNode viewNode) {
        mViewNode = viewNode;
    }
    @Override
    public void attachDLContext(@NonNull DLContext dlContext) {
        // Any context is kept before the node check, but with no node the view is not built and
        // the DataBus stays inactive, since the return skips the rest of the method.
        if (null == dlContext) return;
        mDLContext = dlContext;

        if (null == mViewNode) return;

        // initView must come first because the animation groups read styles from the initialized
        // tree.
        mViewNode.initView();
        //动画中用到了样式，所以需要初始化树后生成一下
        mAnimationFactory.generateGroup();

        // With no native view there is no root view and no attach listener, but the DataBus is
        // still activated.
        View view = mViewNode.getNativeView();
        if (null != view) {
            if (view instanceof INativeViewGroup) {
                ((INativeViewGroup) view).setPerfCollector(
                        new LayoutPerfCollector(view, mDLContext.getBizExtra()));
            }
            NativeLayoutParams layoutParams = new NativeLayoutParams(mViewNode.getLayoutParams());
            // A null or empty color means no mask; otherwise Color.parseColor throws
            // IllegalArgumentException for a string it cannot read.
            String darkModeColor = mDLContext != null ? mDLContext.getDarkModeColor() : "";
            if(!TextUtils.isEmpty(darkModeColor)) {
                View mask = new View(view.getContext());
                mask.setBackgroundColor(Color.parseColor(darkModeColor));
                mask.setTag(2131755013, TAG_DARK_MODE);

                FrameLayout fl = new FrameLayout(view.getContext());
                fl.setLayoutParams(layoutParams);
                fl.addView(view);
                // The mask is added in a posted runnable, after the current message, so it lands
                // on top of the view; the indexOfChild check keeps it from being added twice.
                fl.post(new Runnable() {
                    @Override
                    public void run() {
                        if(null != mask && null != fl && fl.indexOfChild(mask) < 0) {
                            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            mask.setLayoutParams(flp);
                            fl.addView(mask);
                        }
                    }
                });
                // getRootView then returns the wrapper, not the node's own view.
                mRootView = fl;
            } else {
                view.setLayoutParams(layoutParams);
                mRootView = view;
            }
            mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (null == mDLContext) return;
                    startSensor();

                    // The default group plays only on the first attach; later attaches resume what
                    // detach paused. clear resets the flag so a reused instance replays the
                    // default group.
                    if (mFirstAttachToWindow) {
                        mFirstAttachToWindow = false;
                        startAnimation(AnimationNode.ANIMATION_GROUP_DEFAULT);
                    } else {
                        mAnimationFactory.resumeAllAnimation();
                    }
                }
                @Override
                public void onViewDetachedFromWindow(View view) {
                    if (null == mDLContext) return;
                    stopSensor();
                    mAnimationFactory.pauseAllAnimation();
                }
            });
        }

        // 激活 DataBus，之后 DataBus 才能接受数据绑定请求
        mDataBus.activate();
    }

    @Override
    public void setDynamicScript(String dynamicScript) {
        mDynamicScript = dynamicScript;
        ZHCEngineLogger.logBindScript(dynamicScript, this);
    }

    @Override
    public String getDynamicScript() {
        // Returns an empty string instead of null.
        return mDynamicScript == null ? "" : mDynamicScript;
    }

    @Override
    public DLContext getDLContext() {
        return mDLContext;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void bindData(JSONObject data) {
        // With DataBus enabled, data goes through the bus; otherwise it is written directly into
        // the node tree.
        if (DataBus.enable()) {
            mDataBus.emit(data);
        } else {
            // Fallback for disabled DataBus.
            if (null != mViewNode) {
                mViewNode.bindDynamicValue(data);
            }
        }
    }

    @Override
    public void setViewStateListener(final ViewStateListener listener) {
        if (null == listener) return;
        // Needs a root view, so call this after attachDLContext; each call adds another listener,
        // and all of them fire.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                listener.onAttachToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                listener.onDetachFromWindow();
            }
        });
    }

    @Override
    public void registerEventHandler(IEventHandler eventHandler) {
        if (null == mViewNode) {
            return;
        }
        // Reusing one listener keeps a single listener installed on the node, while the handler
        // can change.
        if (null == mEventListener) {
            mEventListener = new ViewNodeEventListener(this);
            mViewNode.setEventListener(mEventListener);
        }
        mEventListener.setEventHandler(eventHandler);
    }

    @Override
    public void registerStateHandler(IStateHandler stateHandler) {
        // The node listener is installed when a non-null handler replaces an empty one; clearing
        // the handler to null leaves it installed, and onStateChanged then returns early.
        if (null != stateHandler && null == mStateHandler) {
            mViewNode.setStateListener(this);
        }
        mStateHandler = stateHandler;
    }

    @Override
    public DLAnimatorGroup animation(String animationGroup) {
        return mAnimationFactory.animation(animationGroup);
    }

    @Override
    public void startAnimation(String animationGroup) {
        startAnimation(animationGroup, null);
    }


    @Override
    public void startAnimation(String animationGroup, AnimationListener listener) {
        DLAnimatorGroup animatorGroup =  animation(animationGroup);
        // An unknown group name gives null, so the call does nothing and the listener is never
        // called.
        if (null == animatorGroup) {
            return;
        }
        animatorGroup.start(listener);
    }

    @Override
    public void onStateChanged(ViewNode v, DLState state) {
        // Without a state handler, the state's animation and data are not applied either.
        if (null == mStateHandler) return;
        mStateHandler.handleState(v, state);
        // 目前支持切换状态，同时播放动画
        // 也支持绑定newStatus的数据
        autoLogic(v, state.startAnimationOnEvent, state.bindDataOnEvent, state.bindSelfDataOnEvent);
    }

    /**
     * 自动完成view自身的动画，绑定数据等逻辑
     * @param viewNode 触发的节点
     * @param animationGroup 要播放的动画分组
     * @param bindData 绑定到根节点的数据
     * @param bindSelfData 绑定到节点自身的数据
     */
    void autoLogic(ViewNode viewNode, String animationGroup, JSONObject bindData, JSONObject bindSelfData) {
        // 自动播放动画
        if (!TextUtils.isEmpty(animationGroup)) {
            startAnimation(animationGroup);
        }
        // 完成数据绑定
        if (null != bindData && bindData.length() > 0) {
            bindData(bindData);
        }

        // With DataBus enabled, self data goes through the same root-wide bindData; otherwise it
        // is written into the triggering node only.
        if (null != bindSelfData && bindSelfData.length() > 0) {
            if (DataBus.enable()) {
                bindData(bindSelfData);
            } else {
                viewNode.bindDynamicValue(bindSelfData);
            }
        }
    }

    @Override
    public void doAction(String type, JSONObject params) {
        if (null != mViewNode) {
            mViewNode.doAction(type, params);
        }
    }

    @Override
    public void clear() {
        // In any other state clear returns with nothing changed.
        if (mCacheState == ViewRootCacheState.STATE_ACTIVE) {
            if (null != mViewNode) {
                mViewNode.clear();
            }
            stopSensor();

            // 取消动画，并释放资源
            mAnimationFactory.cancelAllAnimation(true);
            // 下一次关联到界面上时重新播放默认动画
            mFirstAttachToWindow = true;

            // A reused instance needs attachDLContext again to rebuild the root view.
            mRootView = null;
            if (null != mEventListener) {
                mEventListener.setEventHandler(null);
                mEventListener = null;
            }
            mStateHandler = null;
            mDataBus.clear();

            mCacheState = ViewRootCacheState.STATE_IDLE;
        }
    }

    @Override
    public DLAnimationFactory getAnimationFactory() {
        return mAnimationFactory;
    }

    @Override
    public ViewNode getViewNode() {
        return mViewNode;
    }

    @Override
    public int getDLMeasureWidth() {
        // Returns 0 when there is no node or no layout engine yet.
        if (null != mViewNode) {
            ViewLayoutEngine viewLayoutEngine = mViewNode.getLayoutEngine();
            if(null != viewLayoutEngine) {
                return viewLayoutEngine.getDLMeasuredWidth();
            }
        }
        return 0;
    }

    @Override
    public int getDLMeasureHeight() {
        if (null != mViewNode) {
            ViewLayoutEngine viewLayoutEngine = mViewNode.getLayoutEngine();
            if(null != viewLayoutEngine) {
                return viewLayoutEngine.getDLMeasuredHeight();
            }
        }
        return 0;
    }

    @Override
    public void registerAnimatableImage(String animatableName, BaseImage animatableBaseImage) {
        // A null image or an empty name is ignored, and a repeated name replaces the earlier
        // image.
        if (null == animatableBaseImage || TextUtils.isEmpty(animatableName)) return;
        this.mAnimatableMap.put(animatableName, animatableBaseImage);
    }

    @Override
    public void startAnimatableImage(String animatableName, AnimationListener animationListener) {
        // An unregistered name does nothing, and the listener is not called.
        BaseImage v = mAnimatableMap.get(animatableName);
        if (null ==  v) return;
        v.startAnimatableSrc(animationListener);
    }

    @Override
    public int getCacheState() {
        return mCacheState;
    }

    @Override
    public void setCacheState(int cacheState) {
        // Stores any value unchecked; the constants are in ViewRootCacheState.
        this.mCacheState = cacheState;
    }

    @NonNull
    @Override
    public DataBus getDataBus() {
        // The same instance for the object's whole life; clear empties it rather than replacing
        // it.
        return mDataBus;
    }

    /**
     * set TemplateInfo
     * @param templateInfo TemplateInfo
     */
    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.mTemplateInfo = templateInfo;
    }

    /**
     * get TemplateInfo
     * @return TemplateInfo
     */
    public TemplateInfo getTemplateInfo() {
        return this.mTemplateInfo;
    }

}
