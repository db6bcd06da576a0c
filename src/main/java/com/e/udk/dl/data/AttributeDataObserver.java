/*
 * Binds a resolved value to one named view attribute: post reads the value through the bus and
 * passes it, with the attribute name held as the consumer, to the view node.
 */
package com.e.udk.dl.data;

import androidx.annotation.NonNull;

import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.view.ViewNode;

public class AttributeDataObserver extends DataObserver<String> {


    AttributeDataObserver(@NonNull ViewNode<?, ?> viewNode, @NonNull DynamicValue dynamicValue, @NonNull String consumer) {
        super(viewNode, dynamicValue, consumer);
    }

    @Override
    int getType() {
        return DataType.DL_ATTRIBUTE;
    }

    @Override
    void post(@NonNull DataBus dataBus) {
        Object value = dynamicValue.getCacheValue(dataBus);
        viewNode.bindDynamicAttr(consumer, value);
    }
}
