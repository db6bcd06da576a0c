package com.e.udk.dl;

/**
 * Debug switches handed in by the host through {@link DLInitializer}.
 */
public interface IDebugConfig {

    /**
     * Whether view roots may be cached and reused by ViewRootCacheHelper.
     */
    boolean isViewRootCacheEnable();
}
