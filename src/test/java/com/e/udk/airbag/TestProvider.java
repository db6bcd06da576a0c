/*
 * Plays the host's part in the airbag tests by implementing the config provider, its request
 * handler and its event source in one object; the two getters return this same object. The default
 * URL and prefix are empty, so the config string alone decides both. encrypt only turns text into
 * UTF-8 bytes and buildRequestBody turns them back, so the server receives the crash JSON as plain
 * text.
 */
package com.e.udk.airbag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A host's provider for the tests: identity encryption, the body sent as UTF-8 text, result code in "code".
 */
public class TestProvider implements IAirbagConfigProvider, IAirbagConfigProvider.IRequestHandler,
        IAirbagConfigProvider.IEventSource {
    /**
     * Distinct event ids, so that tests can find each event in the log by its "event=<id> "
     * prefix.
     */
    public static final int START_ERROR = 101;
    public static final int REPORT_ERROR = 102;
    public static final int COLLECTOR_INVALID = 103;
    public static final int SAVE_ERROR = 104;

    private final String mWorkDir;
    private final String mConfig;

    public TestProvider(String workDir, String config) {
        mWorkDir = workDir;
        mConfig = config;
    }

    @NonNull @Override public String getWorkDir() { return mWorkDir; }
    @NonNull @Override public String getDefaultReportUrl() { return ""; }
    @NonNull @Override public String getDefaultSdkPackagePrefix() { return ""; }
    @Nullable @Override public String getConfigStr() { return mConfig; }
    @NonNull @Override public IRequestHandler getRequestHandler() { return this; }
    @NonNull @Override public IEventSource getEventSource() { return this; }
    /**
     * No custom info is added to reports.
     */
    @Nullable @Override public ICustomInfo getCustomInfo() { return null; }

    @NonNull @Override public String getRequestContentType() { return "application/json"; }
    @NonNull @Override public String buildRequestBody(byte[] data) { return new String(data, StandardCharsets.UTF_8); }
    /**
     * A reply without a numeric "code" gives -1; a reply of {"code":1} gives 1, which
     * AirbagCrashTest expects to see tracked as a report error.
     */
    @Override public int getResultCode(JSONObject result) { return result.optInt("code", -1); }
    @Nullable @Override public byte[] encrypt(String data) { return data.getBytes(StandardCharsets.UTF_8); }

    @Override public int getStartErrorEvent() { return START_ERROR; }
    @Override public int getReportErrorEvent() { return REPORT_ERROR; }
    @Override public int getCollectorInvalidEvent() { return COLLECTOR_INVALID; }
    @Override public int getSaveCrashErrorEvent() { return SAVE_ERROR; }
}
