/*
 * Holds one configured interaction: type code, action, target, a mutable params object, and
 * options read from a template EventNode. Dynamic values can be bound from data into params before
 * the event fires, either directly by bindDynamicValue or by subscribing through the view root's
 * data bus. The params text kept at construction lets clear() restore params and reset counters.
 * allowInteract compares completed interactions with maxCount.
 */
package com.e.udk.dl.view.events;

import androidx.annotation.NonNull;

import com.e.udk.dl.template.ComplexComponentInfo;
import com.e.udk.dl.template.EventNode;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.viewroot.IViewRoot;
import com.e.udk.foundation.utils.JSONBuilder;
import com.e.udk.foundation.utils.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DLEvent {

    // 事件类型
    public static final int CLICK = 1;
    public static final int LONG_CLICK = 2;
    public static final int TOUCH = 3;
    public static final int SLIDE = 4;
    public static final int SHAKE = 5;
    public static final int SHAPE = 6;
    public static final int ERASER = 7;
    public static final int TWIST = 8;

    public static final String MOTION_DURATION = "motionDuration";
    public static final String VIEW_INDEX = "viewIndex";

    public static final int NO_COMPONENT_ID = 0;
    public static final String TWIST_FRACTION = "tf";
    public static final String TWIST_X = "tx";
    public static final String TWIST_Y = "ty";
    public static final String TWIST_Z = "tz";
    public static final String TWIST_TIME = "nt";
    public static final String TOUCH_EVENT = "te";
    public static final String TOUCH_X = "tx";
    public static final String TOUCH_Y = "ty";
    public static final String VIEW_WIDTH = "vw";
    public static final String VIEW_HEIGHT = "vh";

    /**
     * Keyed by param name; bound values are written into params under the same key.
     */
    private final Map<String, DynamicValue> dynamicValues;

    public final int type;
    public final String action; // 动作行为
    public final String target;// 动作目标
    /**
     * Not final because clear() replaces it with a fresh parse of mParamsStr.
     */
    public JSONObject params;	// 动作参数
    private final String mParamsStr;

    public final String startAnimationOnEvent; // 需要执行的动效id
    public final JSONObject bindDataOnEvent; // 事件触发时，需要update的非self数据动态值
    public final JSONObject bindSelfDataOnEvent; // 事件触发时，需要update的self数据动态值
    public final boolean needLifecycle;// 是否需要生命周期监听
    public final String showAnimationFraction; // 入场动画时机
    public final String bindDataOnProgress; // 数据绑定时机是否是进度绑定

    private boolean mHasBindData = false;
    private int mComponentId = NO_COMPONENT_ID;
    private ComplexComponentInfo mComplexComponentInfo;
    private int mFinishedCount;
    /**
     * 0 means unlimited interactions; the direct constructors always use 0.
     */
    private final int maxCount;

    public DLEvent(int type, String action) {
        this(type, action, new JSONObject());
    }

    public DLEvent(int type, String action, @NonNull JSONObject params) {
        this.type = type;
        this.action = action;
        this.target = null;
        // Taken before any putParam, so clear() returns to this state; the caller's params object
        // itself is kept and later changed.
        this.mParamsStr = params.toString();

        this.params = params;
        dynamicValues = null;
        startAnimationOnEvent = null;
        bindDataOnEvent = null;
        bindSelfDataOnEvent = null;
        needLifecycle = false;
        showAnimationFraction = null;
        bindDataOnProgress = null;
        maxCount = 0;
        initDefaultValue();
    }

    public DLEvent(EventNode node) {
        this.type = node.type;
        this.action = node.action;
        this.target = node.target;
        this.mParamsStr = node.params;
        // Parsed from the same string stored in mParamsStr.
        this.params = new JSONBuilder(node.params).toJSONObject();
        this.dynamicValues = node.dynamicValues;
        this.startAnimationOnEvent = node.startAnimationOnEvent;
        this.bindDataOnEvent = node.bindDataOnEvent;
        this.bindSelfDataOnEvent = node.bindSelfDataOnEvent;
        this.needLifecycle = node.needLifecycle;
        this.showAnimationFraction = node.showAnimationFraction;
        this.bindDataOnProgress = node.bindDataOnProgress;
        maxCount = node.maxCount;
        initDefaultValue();
    }

    private void initDefaultValue(){
        mFinishedCount = 0 ;
        mHasBindData = false ;
        mComponentId = NO_COMPONENT_ID;
    }

    /**
     * 填充params
     */
    public void putParam(String key, Object value) {
        try {
            // org.json putOpt does nothing when key or value is null.
            this.params.putOpt(key, value);
        } catch (JSONException e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * 触发事件前，绑定动态值
     */
    public void bindDynamicValue(JSONObject data) {
        // Missing or empty data or dynamic values make this a no-op, and mHasBindData stays
        // unchanged.
        if (data == null || dynamicValues == null || data.length() <= 0 || dynamicValues.size() <= 0) {
            return;
        }

        for (Map.Entry<String, DynamicValue> entry : dynamicValues.entrySet()) {
            // The first bind after construction or clear() calls reuse() on each value; later
            // binds use the value as it is.
            IValue value = mHasBindData ? entry.getValue() : entry.getValue().reuse();
            Object staticValue;
            // A null result leaves any earlier value for that key in params.
            if ((staticValue = value.toObject(new JSONObject[]{data})) == null) {
                continue;
            }
            putParam(entry.getKey(), staticValue);
        }

        mHasBindData = true;
    }

    /**
     * 数据总线 订阅 事件
     */
    public void addObserver(IViewRoot viewRoot, ViewNode<?, ?> viewNode) {
        if (dynamicValues == null || dynamicValues.isEmpty()) {
            return;
        }

        for (Map.Entry<String, DynamicValue> entry : dynamicValues.entrySet()) {
            // Registers each dynamic value with the data bus, together with this event and the
            // param key it fills.
            viewRoot.getDataBus().on(viewNode, entry.getValue(), this, entry.getKey());
        }
    }

    public int getComponentId() {
        return mComponentId;
    }

    public void setComponentId(int componentId) {
        this.mComponentId = componentId;
    }

    void incrementFinishedCount() {
        mFinishedCount ++;
    }

    boolean allowInteract() {
        // With maxCount 3, interaction is allowed while the finished count is 0, 1 or 2, and stops
        // after the third increment.
        return maxCount == 0 || maxCount > mFinishedCount;
    }

    public void clear() {
        initDefaultValue();
        // Parsing the original text drops every putParam and bound value. The reset above also
        // restarts the maxCount limit and clears the component id.
        this.params = new JSONBuilder(mParamsStr).toJSONObject();
    }

    public ComplexComponentInfo getComplexComponentInfo() {
        return mComplexComponentInfo;
    }

    public void setComplexComponentInfo(ComplexComponentInfo complexComponentInfo) {
        this.mComplexComponentInfo = complexComponentInfo;
    }
}
