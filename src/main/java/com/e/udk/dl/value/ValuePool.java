package com.e.udk.dl.value;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

/**
 * 值池，主要用于静、动态值的最底层数据的获取处理
 */
public class ValuePool {

    /**
     * 统一设置{@link IValueProvider}
     */
    private static IValueProvider sValueProvider;

    /**
     * 用于UDK.Context内的实现
     *
     * @param valueProvider 外部实现
     */
    public static void setValueProvider(IValueProvider valueProvider) {
        // One provider serves the whole process; a later call replaces the earlier one.
        sValueProvider = valueProvider;
    }

    /**
     * 获取值内部实现方法
     *
     * @param data 数据源
     * @param gets 要访问的Get列表
     * @return 获取的值
     */
    @Nullable
    static Object getValue(JSONObject data, List<GetValue> gets) {
        // Until a provider is set, every lookup yields null.
        if (sValueProvider == null) {
            return null;
        }

        return sValueProvider.getValue(data, gets);
    }

    /**
     * 对接于外部的配值逻辑，即用于UDK.Context，获取最底层数据的值
     */
    public interface IValueProvider {
        /**
         * 获取值
         *
         * @param data 数据源
         * @param gets 要访问的Get列表
         * @return 获取的值
         */
        Object getValue(JSONObject data, List<GetValue> gets);
    }
}
