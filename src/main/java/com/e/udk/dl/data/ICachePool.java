/*
 * Lookup of the last data cached for a dynamic value key.
 */
package com.e.udk.dl.data;

import com.e.udk.dl.value.DynamicValue;

public interface ICachePool {
    Object getCache(DynamicValue value);
}
