/*
 * Base for a binding between one dynamic value and a consumer on a view node. DataBus calls post
 * when a leaf key gets new data, and each subclass reads the value back and delivers it.
 */
package com.e.udk.dl.data;

import androidx.annotation.NonNull;

import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.view.ViewNode;

abstract class DataObserver<T> {
    @NonNull
    final ViewNode<?, ?> viewNode;
    @NonNull
    final DynamicValue dynamicValue;
    final T consumer;

    DataObserver(@NonNull ViewNode<?, ?> viewNode, @NonNull DynamicValue dynamicValue, T consumer) {
        this.viewNode = viewNode;
        this.dynamicValue = dynamicValue;
        this.consumer = consumer;
    }


    abstract int getType();

    abstract void post(@NonNull DataBus dataBus);

    /**
     * Called for each observer from DataObservers.clear when the bus is cleared.
     */
    void clear() {
        dynamicValue.clear();
    }

    @NonNull
    @Override
    public String toString() {
        return dynamicValue.getClass() + "_" + dynamicValue.getOriginValue();
    }
}
