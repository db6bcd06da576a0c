/*
 * Exposes the dynamic values nested inside a composite value.
 */
package com.e.udk.dl.value;

import java.util.List;

public interface INestValue {

    List<DynamicValue> getChildren();
}
