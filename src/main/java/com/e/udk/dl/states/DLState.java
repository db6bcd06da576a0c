/*
 * Runtime form of a template state, built from a StateNode. It parses the node's params text into
 * a JSON object and keeps the node's event fields and dynamic values. bindDynamicValue evaluates
 * the dynamic values against incoming data and writes the results into params through putParam.
 * addObserver registers each dynamic value, with this state and its key, on the view root's data
 * bus for the given view node.
 */
package com.e.udk.dl.states;

import android.text.TextUtils;

import com.e.udk.dl.template.StateNode;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.viewroot.IViewRoot;
import com.e.udk.foundation.utils.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DLState {
    /**
     * VisibilityStateObservable stores the three visibility codes one lower, so VISIBLE becomes
     * index 0 and GONE becomes index 2.
     */
    public static final int UNKNOWN = 0;
    public static final int VISIBLE = 1;
    public static final int INVISIBLE = 2;
    public static final int GONE = 3;

    public static final String LAST_STATE_TYPE = "lastStateType";

    public final JSONObject params;
    public final int type;
    public final String action;
    public final String startAnimationOnEvent;
    public final JSONObject bindDataOnEvent;
    public final JSONObject bindSelfDataOnEvent;
    private final Map<String, DynamicValue> dynamicValues;
    private boolean mHasBindData = false;

    public DLState(StateNode stateNode) {
        this.type = stateNode.type;
        this.action = stateNode.action;
        JSONObject params;
        // Empty or unparsable text yields an empty object, so params is never null.
        if (!TextUtils.isEmpty(stateNode.params)) {
            try {
                params = new JSONObject(stateNode.params);
            } catch (JSONException e) {
                params = new JSONObject();
            }
        } else {
            params = new JSONObject();
        }

        this.params = params;
        this.startAnimationOnEvent = stateNode.startAnimationOnEvent;
        this.bindDataOnEvent = stateNode.bindDataOnEvent;
        this.bindSelfDataOnEvent = stateNode.bindSelfDataOnEvent;
        // The node's map is kept by reference, not copied.
        this.dynamicValues = stateNode.dynamicValues;
    }

    public void putParam(String key, Object value) {
        try {
            // putOpt does nothing for a null key or value, and a JSONException is logged rather
            // than thrown.
            params.putOpt(key, value);
        } catch (JSONException e) {
            Logger.error(e.getMessage(), e);
        }
    }

    public void bindDynamicValue(JSONObject data) {
        if (data != null && dynamicValues != null &&
                data.length() > 0 && dynamicValues.size() > 0) {
            for (Map.Entry<String, DynamicValue> entry : dynamicValues.entrySet()) {
                final IValue dv;
                // Only the first binding evaluates through reuse(); later bindings use the stored
                // values directly. The flag is set only when both the data and the values are
                // non-empty.
                if (mHasBindData) {
                    dv = entry.getValue();
                } else {
                    dv = entry.getValue().reuse();
                }
                final Object paramValue = dv.toObject(new JSONObject[]{data});
                // A null result is skipped, so that param keeps its earlier value.
                if (paramValue == null) {
                    continue;
                }
                putParam(entry.getKey(), paramValue);

            }
            mHasBindData = true;
        }
    }

    public void addObserver(IViewRoot viewRoot, ViewNode<?, ?> viewNode) {
        if (dynamicValues == null || dynamicValues.isEmpty()) {
            return;
        }
        for (Map.Entry<String, DynamicValue> entry : dynamicValues.entrySet()) {
            viewRoot.getDataBus().on(viewNode, entry.getValue(), this, entry.getKey());
        }
    }
}
