/*
 * Global switch read once at class load: true only when the dcce setting equals 1, and off by
 * default.
 */
package com.e.udk.dl.template;

import com.e.udk.foundation.managers.setting.SettingManager;

/**
 * Dl Complex Component Config
 */
public class ComplexComponentConfig {

    public static final boolean DL_COMPLEX_COMPONENT_ENABLE = SettingManager
            .getInstance().getInteger("dcce", 0) == 1; //复合组件总开关

}
