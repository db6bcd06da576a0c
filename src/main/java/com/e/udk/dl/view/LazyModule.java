/*
 * Decides whether a ViewNode's native view is built at once or deferred until a visibility value
 * makes it visible, and carries out the deferred build. attachTemplateNode and setParentNode need
 * to run before initView, which reads the template's lazy modes and attaches created views to the
 * parent Layout. While a lazy node waits, cacheData merges incoming dynamic data and check records
 * the last visibility value. Once the parent's view exists and visibility becomes non-GONE, the
 * subtree is created recursively and attached. clear resets the creation state so the cycle can
 * run again.
 */
package com.e.udk.dl.view;

import androidx.annotation.NonNull;

import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.constant.LazyMode;
import com.e.udk.dl.template.TemplateNode;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.value.StaticValue;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.foundation.managers.setting.SettingManager;
import com.e.udk.foundation.utils.JSONUtils;
import com.e.udk.foundation.utils.log.Logger;
import com.e.udk.stat.BizExtra;
import com.e.udk.stat.StatTracer;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View 的延迟加载
 */
public class LazyModule {

    private static final String TAG = "LazyModule";

    /**
     * Read once when the class loads. Lazy loading is off only when setting "dllm" (default 1) is
     * 0, and then initView creates every node immediately.
     */
    public static boolean sDisableLazyLoad
            = SettingManager.getInstance().getInteger("dllm", 1) == 0;

    /**
     * 关联的View Node
     */
    private final ViewNode mViewNode;
    /**
     * 原始的模板数据
     */
    private TemplateNode mTemplateNode;
    /**
     * 缓存的上次绑定动态属性数据
     */
    private JSONObject mCacheData;
    /**
     * 自身lazy mode
     */
    private int mLazyMode = LazyMode.DEFAULT;
    /**
     * 父节点lazy mode
     */
    private int mParentLazyMode = LazyMode.DEFAULT;

    /**
     * Set in initView only for a node whose own mode is ENABLED. It is evaluated against new data
     * in cacheData to decide when to build.
     */
    private DynamicValue mLoadTrigger;

    /**
     * The last "15" value check was given while this node waited, read when its lazy parent
     * expands.
     */
    private StaticValue mTriggerValue;

    /**
     * Layout that receives this node's native view once it is created. When it is null,
     * immediateInit builds the view without attaching it.
     */
    private Layout mParentNode;

    private boolean mIsViewInitialized = false;

    LazyModule(ViewNode viewNode) {
        this.mViewNode = viewNode;
    }

    void attachTemplateNode(TemplateNode templateNode) {
        this.mLazyMode = templateNode.getLazyMode();
        this.mParentLazyMode = templateNode.getParentLazyMode();
        this.mTemplateNode = templateNode;
    }

    void initView() {

        // 设置了不延迟加载，或自身和父节点都不是延迟加载模式时，直接创建
        if (sDisableLazyLoad
                || (mLazyMode != LazyMode.ENABLED && mParentLazyMode != LazyMode.ENABLED)) {
            // Example: a DEFAULT node under a DEFAULT parent lands here and is built and attached
            // at once.
            immediateInit();
            return;
        }

        Map<String, DynamicValue> dynamicValues = mTemplateNode.dynamicAttributes;
        // 自身延迟加载模式，需要触发属性
        if (mLazyMode == LazyMode.ENABLED) {
            // The assignment inside the condition stores the trigger. A self-lazy node without a
            // dynamic visibility attribute has nothing to wake it, so it falls back to immediate
            // creation and reports an error event.
            if (dynamicValues == null || (mLoadTrigger = dynamicValues.get(Attribute.Common.VISIBILITY)) == null) {
                immediateInit();
                reportError();
                return;
            }
        }
        // 父节点为延迟加载模式，检查父节点是否创建View
        ViewNode parentNode = mParentNode;
        // A node under a lazy parent is built now only if the parent's view already exists.
        // Otherwise it waits for the parent's expansion in initLazyViewTree, which builds non-lazy
        // children without checking a trigger.
        if (parentNode != null
                && mParentLazyMode == LazyMode.ENABLED
                && parentNode.isViewInitialized()) {
            immediateInit();
            return;
        }
        // Reaching this point creates nothing. The node stays uninitialized until cacheData, check
        // or a parent expansion builds it.
        if (mLazyMode == LazyMode.ENABLED && mLoadTrigger != null) {
            Logger.d(TAG, "\u6682\u4e0d\u521b\u5efaView\uff0c\u8282\u70b9\u5c5e\u6027\uff1a" + mLoadTrigger.getOriginValue());
        }
    }

    /**
     * 延迟加载节点的属性值发生变化，缓存数据
     *
     * @return true: 自身没有初始化，缓存起来 false: 不用缓存
     */
    public boolean cacheData(@NonNull JSONObject cacheData) {
        // 如果缓存数据的节点初始化了
        if (mLazyMode != LazyMode.ENABLED || isViewInitialized()) {
            return false;
        }

        // 如果自身没有创建，缓存数据
        if (mCacheData == null) {
            // The first data goes through JSONUtils.deepCopy. Later data is merged into the cache,
            // and on a JSON merge error the previous cache is kept.
            mCacheData = JSONUtils.deepCopy(cacheData);
        } else {
            try {
                mCacheData = JSONUtils.mergeAndUpdate(mCacheData, cacheData);
            } catch (JSONException e) {
                Logger.e(TAG, "Json merge error", e);
            }
        }
        ViewNode parentNode = mParentNode;
        // The trigger is evaluated against this call's data only, not the merged cache, and it has
        // to yield an Integer other than GONE to start creation.
        if (parentNode != null && parentNode.isViewInitialized()) {
            // 父节点已经展开了，再检查触发属性的值有无变化
            Object value = mLoadTrigger.toObject(cacheData);
            // 变为可见
            if (value instanceof Integer && (Integer) value != ViewNode.GONE) {
                Logger.d(TAG, "\u53ef\u89c1\u6027\u53d8\u4e3a\u53ef\u89c1\uff0c\u89e6\u53d1View\u7684\u5ef6\u8fdf\u52a0\u8f7d,\u89e6\u53d1\u5c5e\u6027\uff1a" + mLoadTrigger.getOriginValue());
                // Creates the subtree, binds the data cached so far, this call's included, and
                // attaches the native view to the parent.
                initLazyViewTree(mCacheData, false);
                mViewNode.bindDynamicValue(mCacheData);
                mParentNode.addNativeView(mViewNode);
                return false;
            }
        }
        return true;
    }

    /**
     * Records static values for a waiting lazy node; only the visibility attribute is kept. A
     * non-GONE visibility arriving after the parent's view exists builds the subtree and attaches
     * it.
     */
    public boolean check(String name, @NonNull StaticValue value) {
        // 如果缓存数据的节点初始化了
        if (mLazyMode != LazyMode.ENABLED || isViewInitialized()) {
            return false;
        }
        if (Attribute.Common.VISIBILITY.equals(name)) {
            mTriggerValue = value;
        }

        ViewNode parentNode = mParentNode;
        if (parentNode != null && parentNode.isViewInitialized()) {
            // 父节点已经展开了，再检查触发属性的值有无变化
            // 变为可见
            if (Attribute.Common.VISIBILITY.equals(name) && value.toInt() != ViewNode.GONE) {
                Logger.d(TAG, "\u53ef\u89c1\u6027\u53d8\u4e3a\u53ef\u89c1\uff0c\u89e6\u53d1View\u7684\u5ef6\u8fdf\u52a0\u8f7d,\u89e6\u53d1\u5c5e\u6027\uff1a" + mLoadTrigger.getOriginValue());
                initLazyViewTree(false);
                mParentNode.addNativeView(mViewNode);
            }
        }
        return true;
    }

    /**
     * Only creation state, cached data and the last trigger value are dropped. Template, lazy
     * modes and the trigger expression are kept.
     */
    public void clear() {
        mIsViewInitialized = false;
        mCacheData = null;
        mTriggerValue = null;
    }

    void setParentNode(Layout parentNode) {
        mParentNode = parentNode;
    }

    /**
     * 是否已经创建View了
     */
    boolean isViewInitialized() {
        return mIsViewInitialized;
    }

    void setIsViewInitialized(boolean initialized) {
        mIsViewInitialized = initialized;
    }

    public int getLazyMode() {
        return mLazyMode;
    }

    /**
     * The order is: create the view, fill it from the template, then hand it to the parent.
     */
    private void immediateInit() {
        mViewNode.initializeView();
        mViewNode.applyData(mTemplateNode);
        if (mParentNode != null) {
            mParentNode.addNativeView(mViewNode);
        }
    }

    /**
     * Reports an error event tagged with the node's biz extra.
     */
    private void reportError() {
        BizExtra bizExtra = mViewNode.getDLContext().getBizExtra();
        StatTracer.trackEventError(1190201, bizExtra, Integer.valueOf(1));
    }

    /**
     * Recursive expansion. lazyInit is true when called by an expanding parent, where lazy
     * children stop and wait for their own trigger unless it has already made them visible. The
     * node that starts the expansion is attached by its caller.
     */
    private void initLazyViewTree(boolean lazyInit) {
        // Returns early for a node that is already created, so a repeated expansion does not
        // rebuild it.
        if (mIsViewInitialized) {
            return;
        }
        // lazy初始化，但是节点延迟加载，返回，等待节点可见后创建View
        if (lazyInit && mLazyMode == LazyMode.ENABLED && (mTriggerValue == null || mTriggerValue.toInt() == ViewNode.GONE)) {
            return;
        }

        mViewNode.initializeView();
        mViewNode.applyData(mTemplateNode);
        // Cached data is bound after the template data and before the children are expanded.
        mViewNode.bindCacheData();

        // Children are expanded with lazyInit true, so each attaches itself to this node before
        // this node is attached to its own parent.
        if (mViewNode instanceof Layout) {
            List<ViewNode> children = ((Layout) mViewNode).getChildren();
            for (ViewNode viewNode : children) {
                viewNode.getLazyModule().initLazyViewTree(true);
            }
        }
        if (lazyInit) {
            mParentNode.addNativeView(mViewNode);
        }
        // Listeners are bound only after the whole subtree below this node has been built.
        mViewNode.bindEventsListener();
        mViewNode.bindStateListener();
    }

    /**
     * Expansion used by cacheData. Lazy children here check no trigger: they take the passed data
     * as their own cache and wait, and bindCacheData is not called.
     */
    @Deprecated
    private void initLazyViewTree(JSONObject cacheData, boolean lazyInit) {
        if (mIsViewInitialized) {
            return;
        }
        if (lazyInit && mLazyMode == LazyMode.ENABLED) {
            mCacheData = cacheData;
            return;
        }

        mViewNode.initializeView();
        mViewNode.applyData(mTemplateNode);

        if (mViewNode instanceof Layout) {
            List<ViewNode> children = ((Layout) mViewNode).getChildren();
            for (ViewNode viewNode : children) {
                viewNode.getLazyModule().initLazyViewTree(cacheData, true);
            }
        }
        if (lazyInit) {
            mParentNode.addNativeView(mViewNode);
        }
        mViewNode.bindEventsListener();
        mViewNode.bindStateListener();
    }

    /**
     * Declares the two creation steps, view creation followed by template data, that this class
     * calls on its node in that order.
     */
    interface InitDelegate {
        void initializeView();

        void applyData(TemplateNode node);
    }
}
