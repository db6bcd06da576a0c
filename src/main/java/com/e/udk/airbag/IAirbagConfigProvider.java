package com.e.udk.airbag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 异常部分配置
 */
public interface IAirbagConfigProvider {
    /**
     * 工作目录
     *
     * @return App 下的文件目录
     */
    @NonNull
    String getWorkDir();

    /**
     * 默认上报地址
     *
     * @return 异常上报地址，非空
     */
    @NonNull
    String getDefaultReportUrl();

    /**
     * 默认 sdk package prefix
     *
     * @return sdk 包名前缀，多个以逗号分隔
     */
    @NonNull
    String getDefaultSdkPackagePrefix();

    /**
     * 配置字符串
     *
     * @return 异常参数配置字符串
     */
    @Nullable
    String getConfigStr();

    /**
     * 异常上报请求处理
     *
     * @return 处理过程的实现，包括构造请求体，加密，返回解析
     */
    @NonNull
    IRequestHandler getRequestHandler();

    /**
     * Supplies the event ids tracked when startup, reporting, collecting or saving fails.
     */
    @NonNull
    IEventSource getEventSource();

    /**
     * 自定义的额外回调，通过其获取一些自定义值
     */
    @Nullable
    ICustomInfo getCustomInfo();

    /**
     * Used when sending crash reports. encrypt may return null.
     */
    interface IRequestHandler {
        /**
         * request 的 content-type
         *
         * @return content-type，如 "application/octet-stream"
         */
        @NonNull
        String getRequestContentType();

        /**
         * Converts raw bytes into the string sent as the request body.
         */
        @NonNull
        String buildRequestBody(byte[] data);

        /**
         * 获取后台返回的状态码
         *
         * @param result 后台返回结果
         * @return 后台返回结果code
         */
        int getResultCode(JSONObject result);

        /**
         * 异常 json 数据加密
         *
         * @param data 异常 json 数据
         * @return 加密后的异常 json 数据
         */
        @Nullable
        byte[] encrypt(String data) throws Throwable;
    }

    /**
     * 上报异常消息的扩充字段
     */
    interface ICustomInfo {
        /**
         * device 的名字
         *
         * @return device 的 name
         */
        @Nullable
        String getDeviceName();

        /**
         * 用户的扩展字段
         *
         * @param crash 本次的异常 throwable，可自己检查判断的选择性上传不同的字段
         * @return ext 数据
         */
        @Nullable
        String getExt(Throwable crash);
    }

    interface IEventSource {
        /**
         * Event id tracked when AirbagManager.init throws.
         */
        int getStartErrorEvent();

        int getReportErrorEvent();

        int getCollectorInvalidEvent();

        int getSaveCrashErrorEvent();
    }
}
