package com.e.udk.dl.constant;

/**
 * VALUE_OS_ANDROID matches the 2 listed for Android under Attribute.Common.OS.
 */
public interface DLConfigs {

    /**
     * 当前的引擎版本
     */
    int ENGINE_VERSION = 25;

    /**
     * 样式判断时使用的 Android OS 类型值
     */
    int VALUE_OS_ANDROID = 2;
}
