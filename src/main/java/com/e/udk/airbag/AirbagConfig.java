/*
 * Holds the crash-handling settings as static state shared by the whole process. init stores the
 * provider, reads the work directory and parses the provider's JSON config string. Each setting
 * comes from its short key, or falls back to a built-in or provider default when the key is
 * absent. The getters only return those fields, so they yield null or zero until init has run. The
 * crash detail directory is derived lazily from the work directory.
 */
package com.e.udk.airbag;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.e.udk.foundation.annotations.GdtAnnotation;
import com.e.udk.foundation.utils.JSONBuilder;

import java.io.File;

import org.json.JSONObject;

/**
 * 气囊配置类
 */
public class AirbagConfig {
    public static final long VALUE_JAVA_CRASH_CHECKER_DURATION = 10 * 1000L;
    private static final int VALUE_CRASH_REPORT_DELAY = 30;
    /**
     * Captured when this class is first initialized, which can be earlier than init; the start
     * offsets in the crash checker parameters are added to it.
     */
    private static final long sInitTimestamp = System.currentTimeMillis();
    // 气囊配置提供者
    private static volatile IAirbagConfigProvider sConfigProvider;
    private static long[] sJavaCrashCheckParams;
    private static String sCrashReportURL;
    private static String[] sSDKPackagePrefix;

    /**
     * 配置参数的键
     */
    private static final String KEY_JAVA_CRASH_CHECKER = "jcc";
    private static final String KEY_CRASH_REPORT_DELAY = "crd";
    private static final String KEY_CRASH_REPORT_URL = "cru";
    private static final String KEY_SDK_PACKAGE_PREFIX = "spp";

    // work space dir
    private static String sWorkSpaceDir;

    // crash detail files dir
    private static final String DIR_CRASH_DETAIL = "cd";
    private static File sCrashDir;

    private static long sCrashReportDelay;

    @GdtAnnotation(gdtType = 50, protectValue = "GdtProtectedMethod")
    static void init(@NonNull IAirbagConfigProvider provider) {
        sConfigProvider = provider;
        sWorkSpaceDir = sConfigProvider.getWorkDir();

        JSONObject configJson = new JSONBuilder(sConfigProvider.getConfigStr()).toJSONObject();

        sJavaCrashCheckParams = initJavaCrashCheckParams(configJson.optString(KEY_JAVA_CRASH_CHECKER));
        // The configured value is in seconds with a default of 30, so crd=5 gives 5000 ms and an
        // absent key gives 30000 ms.
        sCrashReportDelay = configJson.optInt(KEY_CRASH_REPORT_DELAY, VALUE_CRASH_REPORT_DELAY) * 1000L;
        // 未配置时使用默认上报地址
        sCrashReportURL = configJson.optString(KEY_CRASH_REPORT_URL, sConfigProvider.getDefaultReportUrl());
        String packagePrefix = configJson.optString(KEY_SDK_PACKAGE_PREFIX, sConfigProvider.getDefaultSdkPackagePrefix());
        // Prefixes are comma-separated, so "a.b,c.d" becomes two entries, while an empty value
        // gives an empty array rather than null.
        if (!TextUtils.isEmpty(packagePrefix)) {
            sSDKPackagePrefix = packagePrefix.split(",");
        } else {
            sSDKPackagePrefix = new String[0];
        }
    }

    @NonNull
    public static IAirbagConfigProvider getConfigProvider() {
        return sConfigProvider;
    }

    @NonNull
    public static long[] getJavaCrashCheckParams() {
        return sJavaCrashCheckParams;
    }

    public static long getCrashReportDelay() {
        return sCrashReportDelay;
    }

    @NonNull
    public static File getCrashDetailDir() {
        if (sCrashDir == null) {
            sCrashDir = new File(sWorkSpaceDir, DIR_CRASH_DETAIL);
        }
        // Called on every access so the directory is recreated if it was removed; the result of
        // mkdirs is not checked.
        sCrashDir.mkdirs();
        return sCrashDir;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    @NonNull
    public static String getCrashReportURL() {
        return sCrashReportURL;
    }

    @NonNull
    public static String[] getSDKPackagePrefix() {
        return sSDKPackagePrefix;
    }

    /**
     * An empty value or an even number of entries yields the single default {10000}. Otherwise the
     * last entry is kept as given, even indexes get the init timestamp T added, and odd indexes
     * stay raw. For example, "0,5000,60000,3000,20000" gives {T, 5000, T+60000, 3000, 20000}. A
     * non-numeric entry makes Long.parseLong throw, and that exception leaves init.
     */
    private static long[] initJavaCrashCheckParams(String value) {
        if (TextUtils.isEmpty(value)) {
            return new long[]{VALUE_JAVA_CRASH_CHECKER_DURATION};
        }

        String[] numbers = value.split(",");
        int length = numbers.length;
        if (length % 2 == 0) {
            // 参数必须为奇数
            return new long[]{VALUE_JAVA_CRASH_CHECKER_DURATION};
        }

        long[] params = new long[length];
        params[length - 1] = Long.parseLong(numbers[length - 1]);

        for (int i = 0; i < length - 1; i++) {
            // 索引为 0 2 4 即为开始时间戳，相对 app 初始化时间戳的偏移
            long offset = Long.parseLong(numbers[i]);
            if (i % 2 == 0) {
                // start, offset + init timestamp.
                params[i] = offset + sInitTimestamp;
            } else {
                // end
                params[i] = offset;
            }
        }

        return params;
    }
}
