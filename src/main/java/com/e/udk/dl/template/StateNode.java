/*
 * An immutable state point produced by the template parser: its type, its action, the params left
 * over as a JSON string, the dynamic params, and the animation and data-binding extensions. The
 * parser fills the public Builder fields and calls build once.
 */
package com.e.udk.dl.template;

import com.e.udk.dl.value.DynamicValue;

import java.util.Map;

import org.json.JSONObject;

public class StateNode {

    /**
     * 点类型
     */
    public final int type;

    /**
     * 事件类型
     */
    public final String action;

    /**
     * 原始参数
     */
    public final String params;

    /**
     * 动态参数
     */
    public final Map<String, DynamicValue> dynamicValues;

    /**
     * 事件前置拓展，用于触发动画
     */
    public final String startAnimationOnEvent;

    /**
     * 事件前置拓展，用于绑定数据
     */
    public final JSONObject bindDataOnEvent;

    /**
     * 事件前置拓展，用于绑定状态自己的数据
     */
    public final JSONObject bindSelfDataOnEvent;

    private StateNode(Builder builder) {
        type = builder.type;
        action = builder.action;
        params = builder.params;
        // An empty or missing map becomes null, so readers only need a null check.
        dynamicValues = (builder.dynamicValues == null || builder.dynamicValues.size() <= 0) ? null
                : builder.dynamicValues;
        startAnimationOnEvent = builder.startAnimationOnEvent;
        bindDataOnEvent = builder.bindDataOnEvent;
        bindSelfDataOnEvent = builder.bindSelfDataOnEvent;
    }

    /**
     * Mutable fields set directly by the parser. action starts as an empty string and params as
     * null until set.
     */
    public static class Builder {

        /**
         * 点类型
         */
        public int type;

        /**
         * 事件类型
         */
        public String action = "";

        /**
         * 原始参数
         */
        public String params = null;

        /**
         * 动态参数
         */
        public Map<String, DynamicValue> dynamicValues;

        /**
         * 事件前置拓展，用于触发动画
         */
        public String startAnimationOnEvent;

        /**
         * 事件前置拓展，用于绑定数据
         */
        public JSONObject bindDataOnEvent;

        /**
         * 事件前置拓展，用于绑定状态自己的数据
         */
        public JSONObject bindSelfDataOnEvent;

        public StateNode build() {
            return new StateNode(this);
        }
    }

}
