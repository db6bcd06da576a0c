/*
 * Feeds a resolved value into an event's parameters. post reads the value through the bus and
 * stores it under the consumer's key, so every change to a bound leaf rewrites that one parameter.
 */
package com.e.udk.dl.data;

import androidx.annotation.NonNull;

import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.view.ViewNode;
import com.e.udk.dl.view.events.DLEvent;

class EventDataObserver extends DataObserver<EventDataObserver.EventDataConsumer> {


    EventDataObserver(@NonNull ViewNode<?, ?> viewNode, @NonNull DynamicValue dynamicValue, @NonNull EventDataObserver.EventDataConsumer consumer) {
        super(viewNode, dynamicValue, consumer);
    }

    @Override
    int getType() {
        return DataType.DL_EVENT;
    }

    @Override
    void post(@NonNull DataBus dataBus) {
        Object value = dynamicValue.getCacheValue(dataBus);
        consumer.event.putParam(consumer.key, value);
    }


    /**
     * Pairs the target event with its parameter key, because an observer carries a single consumer
     * object.
     */
    static class EventDataConsumer {
        @NonNull
        DLEvent event;
        @NonNull
        String key;

        EventDataConsumer(@NonNull DLEvent event, @NonNull String key) {
            this.event = event;
            this.key = key;
        }
    }
}
