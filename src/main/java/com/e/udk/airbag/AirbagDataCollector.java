/*
 * Builds the JSON body of a crash report. packInfo, the only final method, fills the sdk, app,
 * device, state and crash sections from the SdkManager singleton, the Java runtime and
 * AirbagConfig. It then adds report and ext only when a subclass hook returns content. Subclasses
 * specialise the report by overriding the protected pack methods, and packStackTrace turns a
 * StackTraceElement array into a "stacktrace" array. AirbagConfig.getConfigProvider is used
 * without a null check, so AirbagConfig.init must have run before packInfo or packDeviceInfo. An
 * exception from any section makes packInfo throw instead of returning a partial object.
 */
package com.e.udk.airbag;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.e.udk.foundation.managers.SdkManager;
import com.e.udk.foundation.managers.model.HostAppInfo;
import com.e.udk.foundation.managers.model.SdkInfo;
import com.e.udk.foundation.utils.AppStatusManager;
import com.e.udk.foundation.utils.DeviceInfoUtil;
import com.e.udk.foundation.utils.SoLibUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 气囊数据收集器
 */
public abstract class AirbagDataCollector {
    // sdk info
    private static final String KEY_SDK = "sdk";
    private static final String KEY_SDK_APPID = "appId";
    private static final String KEY_SDK_VER = "ver";
    private static final String KEY_SDK_PLUGIN_VERSION = "pv";
    private static final String KEY_SDK_NO_PLUGIN = "np";
    // app info
    private static final String KEY_APP = "app";
    private static final String KEY_APP_PACKAGE = "pkg";
    private static final String KEY_APP_VERSION = "ver";
    // device info
    private static final String KEY_DEVICE = "device";
    private static final String KEY_DEVICE_OS = "os";
    private static final String KEY_DEVICE_OS_VERSION = "osVer";
    private static final String KEY_DEVICE_TARGET_VERSION = "tgtVer";
    private static final String KEY_DEVICE_NAME = "name";
    private static final String KEY_DEVICE_BRAND = "brand";
    private static final String KEY_DEVICE_MODEL = "model";
    private static final String KEY_DEVICE_ARCH = "arch";
    private static final String KEY_DEVICE_FREE_STORE_SIZE = "freeStoreSize";
    private static final String KEY_DEVICE_MEMORY_SIZE = "memorySize";
    private static final String KEY_DEVICE_FREE_MEMORY_SIZE = "freeMemorySize";
    private static final String KEY_DEVICE_USED_MEMORY_SIZE = "usedMemorySize";
    // state info
    private static final String KEY_STATE = "state";
    private static final String KEY_STATE_FOREGROUND = "foreground";
    private static final String KEY_STATE_INIT_TIME = "it";
    private static final String KEY_STATE_NETWORK = "net";
    // crash info
    private static final String KEY_CRASH = "crash";
    private static final String KEY_LIFE_ID = "lifeID";
    private static final String KEY_CRASH_PROCESS = "process";
    private static final String KEY_THREAD_STACK_TRACE = "stacktrace";
    private static final String KEY_THREAD_STACK_TRACE_FILE = "object_name";
    private static final String KEY_THREAD_STACK_TRACE_METHOD = "symbol_name";
    private static final String KEY_THREAD_STACK_TRACE_LINE = "symbol_addr_offset";
    // ext info
    private static final String KEY_EXT = "ext";
    protected static final String KEY_STATE_LIFE = "life";
    protected static final String KEY_CRASH_ID = "crashID";
    protected static final String KEY_CRASH_THREAD = "thread";
    protected static final String KEY_CRASH_TIME = "time";
    // report info
    private static final String KEY_REPORT = "report";

    /**
     * 打包所有数据
     *
     * @return 所有数据data
     */
    protected final JSONObject packInfo() throws Throwable {
        // The five fixed sections are always written, each as a nested object under its own key; a
        // section method that throws aborts the whole build.
        JSONObject json = new JSONObject();
        json.put(KEY_SDK, packSDKInfo());
        json.put(KEY_APP, packAppInfo());
        json.put(KEY_DEVICE, packDeviceInfo());
        json.put(KEY_STATE, packStateInfo());
        json.put(KEY_CRASH, packCrashInfo());
        // A null or empty report object leaves the "report" key out entirely, so with the default
        // hook no report section appears.
        JSONObject report = packReportInfo();
        if (report != null && report.length() > 0) {
            json.put(KEY_REPORT, report);
        }
        // The ext field is a string, not a nested object. It is written only when the provider
        // supplies custom info and packExtInfo returns non-empty text. Because the default
        // packExtInfo returns "", ext is absent unless a subclass overrides it.
        IAirbagConfigProvider.ICustomInfo customInfo = AirbagConfig.getConfigProvider().getCustomInfo();
        if (customInfo != null) {
            String extJson = packExtInfo(customInfo);
            if (!TextUtils.isEmpty(extJson)) {
                json.put(KEY_EXT, extJson);
            }
        }

        return json;
    }

    /**
     * Hook for subclasses; returning null or an empty object tells packInfo to omit the section.
     */
    protected JSONObject packReportInfo() throws JSONException {
        // 默认为 null
        return null;
    }

    /**
     * 打包 sdk 信息
     *
     * @return sdk信息
     */
    protected JSONObject packSDKInfo() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_SDK_APPID, SdkManager.getInstance().getHostAppInfo().getAPPID());
        SdkInfo sdkInfo = SdkManager.getInstance().getSdkInfo();
        json.put(KEY_SDK_VER, sdkInfo.getSdkVersion());
        int pluginVersion = sdkInfo.getPluginVersion();
        // A version of zero or below omits both "pv" and "np"; "np" is written as 1 only for a
        // positive plugin version that also reports isNoPlugin.
        if (pluginVersion > 0) {
            json.put(KEY_SDK_PLUGIN_VERSION, pluginVersion);
            if (sdkInfo.isNoPlugin()) {
                json.put(KEY_SDK_NO_PLUGIN, 1);
            }
        }
        return json;
    }

    /**
     * 打包 app 信息
     *
     * @return app信息
     */
    protected JSONObject packAppInfo() throws JSONException {
        HostAppInfo hostAppInfo = SdkManager.getInstance().getHostAppInfo();
        JSONObject json = new JSONObject();
        json.put(KEY_APP_PACKAGE, hostAppInfo.getAPPPackageName());
        json.put(KEY_APP_VERSION, hostAppInfo.getAPPVersion());
        return json;
    }

    /**
     * 打包 device 信息
     *
     * @return device信息
     */
    protected JSONObject packDeviceInfo() throws JSONException {
        Context appContext = SdkManager.getInstance().getAppContext();
        JSONObject json = new JSONObject();
        // os
        json.put(KEY_DEVICE_OS, 2);
        // System Version
        json.put(KEY_DEVICE_OS_VERSION, Build.VERSION.SDK_INT);
        // Target Version
        json.put(KEY_DEVICE_TARGET_VERSION, appContext.getApplicationInfo().targetSdkVersion);
        // Device
        IAirbagConfigProvider.ICustomInfo customInfo = AirbagConfig.getConfigProvider().getCustomInfo();
        // With no custom info, or a null or empty name, the "name" key is left out rather than
        // written empty.
        String deviceName = customInfo == null ? null : customInfo.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            json.put(KEY_DEVICE_NAME, deviceName);
        }
        json.put(KEY_DEVICE_BRAND, Build.BRAND);
        json.put(KEY_DEVICE_MODEL, Build.MODEL);
        // get abi
        String abi = SoLibUtil.getELFFileArch();
        json.put(KEY_DEVICE_ARCH, abi);
        // storage
        long freeStoreSize = DeviceInfoUtil.getAvailableSize();
        json.put(KEY_DEVICE_FREE_STORE_SIZE, freeStoreSize);
        // memory
        // max limit size
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        json.put(KEY_DEVICE_MEMORY_SIZE, maxMemory);
        json.put(KEY_DEVICE_FREE_MEMORY_SIZE, maxMemory - usedMemory);
        json.put(KEY_DEVICE_USED_MEMORY_SIZE, usedMemory);

        return json;
    }

    /**
     * 打包 state 机况信息
     *
     * @return 机况信息
     */
    protected JSONObject packStateInfo() throws JSONException {
        JSONObject json = new JSONObject();
        // 处于前台时为1，后台时不写入
        if (AppStatusManager.instance().isForeground())
            json.put(KEY_STATE_FOREGROUND, 1);
        // This is the time AirbagConfig was first initialized, not the time of the crash.
        json.put(KEY_STATE_INIT_TIME, AirbagConfig.getInitTimestamp());
        // The network type's name value is taken through SdkManager's network info; none of these
        // calls are null-checked here.
        json.put(KEY_STATE_NETWORK, SdkManager.getInstance().getNetworkInfo().getNetworkType().getNameValue());
        return json;
    }

    /**
     * 打包 crash 信息
     *
     * @return crash 信息
     */
    protected JSONObject packCrashInfo() throws JSONException {
        HostAppInfo hostAppInfo = SdkManager.getInstance().getHostAppInfo();
        JSONObject json = new JSONObject();
        // Base crash section with only the life ID and process name; subclasses build on this by
        // overriding.
        json.put(KEY_LIFE_ID, SdkManager.getInstance().getSdkInfo().getLifeId());
        json.put(KEY_CRASH_PROCESS, hostAppInfo.getProcessName());
        return json;
    }

    /**
     * 打包 ext 自定义字段信息
     *
     * @param customInfo 回调
     * @return ext的json字符串
     */
    protected String packExtInfo(@NonNull IAirbagConfigProvider.ICustomInfo customInfo) {
        // The default returns "", which packInfo treats as having no ext data.
        return "";
    }

    /**
     * 将堆栈写入 json 的 stacktrace 数组
     *
     * @param json  目标 json
     * @param stack 堆栈，可为 null
     * @return 写入后的 json
     */
    protected JSONObject packStackTrace(JSONObject json, StackTraceElement[] stack) throws JSONException {
        // For a null stack, an empty array is still written, so the "stacktrace" key is present in
        // every case.
        JSONArray stackArray = new JSONArray();
        if (stack == null) {
            // no stack info
            return json.put(KEY_THREAD_STACK_TRACE, stackArray);
        }

        for (StackTraceElement stackTraceElement : stack) {
            JSONObject stackItem = new JSONObject();

            String file;
            // Native frames are labelled "Native Method"; frames without a source file name get
            // "Unknown Source", so the file field is never null.
            if (stackTraceElement.isNativeMethod()) {
                file = "Native Method";
            } else {
                file = stackTraceElement.getFileName();
                if (file == null) {
                    file = "Unknown Source";
                }
            }
            stackItem.put(KEY_THREAD_STACK_TRACE_FILE, file);

            // Class and method are joined with a dot, for example "java.lang.Thread.run".
            String methodName = stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName();
            stackItem.put(KEY_THREAD_STACK_TRACE_METHOD, methodName);
            int line = stackTraceElement.getLineNumber();
            // StackTraceElement reports negative numbers when the line is unknown or the frame is
            // native, so those frames carry no offset key.
            if (line >= 0) {
                stackItem.put(KEY_THREAD_STACK_TRACE_LINE, line);
            }

            stackArray.put(stackItem);
        }
        // JSONObject.put returns the same object, so the caller's json is both modified in place
        // and returned.
        return json.put(KEY_THREAD_STACK_TRACE, stackArray);
    }
}
