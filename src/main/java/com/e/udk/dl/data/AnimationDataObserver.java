/*
 * Delivers a bound value to an animation node: post reads the value through the bus, parses its
 * string form as a JSON array and hands that array to the node as dynamic parameters.
 */
package com.e.udk.dl.data;

import androidx.annotation.NonNull;

import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.view.ViewNode;

import org.json.JSONArray;
import org.json.JSONException;

class AnimationDataObserver extends DataObserver<AnimationNode> {

    AnimationDataObserver(@NonNull ViewNode<?, ?> viewNode, @NonNull DynamicValue dynamicValue, @NonNull AnimationNode consumer) {
        super(viewNode, dynamicValue, consumer);
    }


    @Override
    int getType() {
        return DataType.DL_ANIMATION;
    }

    @Override
    void post(@NonNull DataBus dataBus) {
        Object value = dynamicValue.getCacheValue(dataBus);
        String paramStr = String.valueOf(value);
        // Any value whose text is not a JSON array, null included ("null"), is dropped without
        // calling the node.
        try {
            JSONArray array = new JSONArray(paramStr);
            consumer.setDynamicParam(array);
        } catch (JSONException ignore) {
        }

    }
}
