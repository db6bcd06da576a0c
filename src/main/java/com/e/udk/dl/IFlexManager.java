package com.e.udk.dl;

import com.e.udk.stat.BizExtra;

/**
 * Host side of the Flex (Yoga) engine, handed in through {@link DLInitializer}.
 */
public interface IFlexManager {

    /**
     * Blocks the caller until the Flex engine is ready. Called only for templates that hold a
     * type "6" node.
     */
    void waitInitFinish(BizExtra bizExtra);
}
