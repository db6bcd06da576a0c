/*
 * Feeds a resolved value into a state's parameters. post reads the value through the bus and
 * stores it under the consumer's key, so every change to a bound leaf rewrites that one parameter.
 */
package com.e.udk.dl.data;

import androidx.annotation.NonNull;

import com.e.udk.dl.states.DLState;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.view.ViewNode;

class StateDataObserver extends DataObserver<StateDataObserver.StateDataConsumer> {


    StateDataObserver(@NonNull ViewNode<?, ?> viewNode, @NonNull DynamicValue dynamicValue, @NonNull StateDataConsumer consumer) {
        super(viewNode, dynamicValue, consumer);
    }

    @Override
    int getType() {
        return DataType.DL_STATE;
    }

    @Override
    void post(@NonNull DataBus dataBus) {
        Object value = dynamicValue.getCacheValue(dataBus);
        consumer.state.putParam(consumer.key, value);
    }

    /**
     * Pairs the target state with its parameter key, because an observer carries a single consumer
     * object.
     */
    static class StateDataConsumer {
        @NonNull
        DLState state;
        @NonNull
        String key;

        StateDataConsumer(@NonNull DLState state, @NonNull String key) {
            this.state = state;
            this.key = key;
        }
    }
}
