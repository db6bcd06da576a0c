/*
 * Immutable event description built through Builder's public fields. It holds the event type,
 * action, target, params text, animation and data-binding triggers, dynamic values, lifecycle flag
 * and progress-related fields. The constructor copies the builder fields and normalises the
 * dynamic value map.
 */
package com.e.udk.dl.template;

import com.e.udk.dl.value.DynamicValue;

import java.util.Map;

import org.json.JSONObject;

public class EventNode {

    public static class Builder {
        public int type;
        /**
         * These default to empty strings, so built nodes have non-null action, target and params
         * unless the caller sets them to null.
         */
        public String action = "";
        public String target = "";
        public String params = "";

        public String startAnimationOnEvent;
        public JSONObject bindDataOnEvent;
        public JSONObject bindSelfDataOnEvent;
        public Map<String, DynamicValue> dynamicValues;

        public boolean needLifecycle;

        public int maxCount;
        public String showAnimationFraction;
        public String bindDataOnProgress;

        public EventNode build() {
            return new EventNode(this);
        }
    }

    public final int type;
    public final String action;
    public final String target;
    public final String params;

    public final boolean needLifecycle;

    public final String startAnimationOnEvent;
    public final JSONObject bindDataOnEvent;
    public final JSONObject bindSelfDataOnEvent;
    public final Map<String, DynamicValue> dynamicValues;

    public final int maxCount;
    public final String showAnimationFraction;
    public final String bindDataOnProgress;

    private EventNode(Builder builder) {

        type = builder.type;
        action = builder.action;
        target = builder.target;
        params = builder.params;

        // An empty map becomes null, so readers need only a null check to learn that there are no
        // dynamic values.
        dynamicValues = (builder.dynamicValues == null || builder.dynamicValues.size() <= 0)
                ? null : builder.dynamicValues;
        startAnimationOnEvent = builder.startAnimationOnEvent;
        bindDataOnEvent = builder.bindDataOnEvent;
        bindSelfDataOnEvent = builder.bindSelfDataOnEvent;

        needLifecycle = builder.needLifecycle;

        showAnimationFraction = builder.showAnimationFraction;
        bindDataOnProgress = builder.bindDataOnProgress;
        maxCount = builder.maxCount;
    }
}
