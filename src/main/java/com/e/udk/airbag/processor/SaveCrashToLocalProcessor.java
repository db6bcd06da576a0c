/*
 * Second pipeline step. It packs the crash into JSON through the base collector's hooks, encrypts
 * it with the configured request handler and writes it to the crash directory under the crash's
 * file name. Each failure is logged as an event. An empty JSON result or failed encryption stops
 * the pipeline. A failure while writing does not, because crashInfo is already set, so the upload
 * can still send the data.
 */
package com.e.udk.airbag.processor;

import androidx.annotation.NonNull;

import com.e.udk.airbag.AirbagConfig;
import com.e.udk.airbag.AirbagDataCollector;
import com.e.udk.airbag.AirbagError;
import com.e.udk.airbag.IAirbagConfigProvider;
import com.e.udk.foundation.utils.FileUtils;
import com.e.udk.stat.DevExtra;
import com.e.udk.stat.EventLog;
import com.e.udk.stat.StatTracer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class SaveCrashToLocalProcessor extends AirbagDataCollector implements IProcessor {
  private static final String KEY_CRASH_NAME = "name";
  private static final String KEY_CRASH_REASON = "reason";
  private static final String KEY_THREAD_INDEX = "index";
  private static final String KEY_CRASH_TYPE = "type";

  /**
   * Set at the start of process, because the pack overrides below read it.
   */
  private CrashParams mParams;

  private void track(int errCode, Throwable e) {
    EventLog eventLog = new EventLog(AirbagConfig.getConfigProvider().getEventSource().getSaveCrashErrorEvent());
    if (e != null) {
      DevExtra extra = new DevExtra();
      extra.putOpt("ot", e.getMessage());
      eventLog.setDevExtra(extra);
    }
    eventLog.setErrorCode(errCode);
    StatTracer.trackEvent(eventLog);
  }

  @Override
  public boolean process(CrashParams params) {
    try {
      mParams = params;
      JSONObject info = packInfo();
      // Returning true here stops the pipeline, so nothing is uploaded for this crash.
      if (info.length() == 0) {
        track(AirbagError.SAVE_CRASH_ERR_JSON, null);
        return true;
      }
      byte[] encryptInfo = AirbagConfig.getConfigProvider().getRequestHandler().encrypt(info.toString());
      if (encryptInfo == null || encryptInfo.length == 0) {
        track(AirbagError.SAVE_CRASH_ERR_ENCRYPT, null);
        return true;
      }
      // Assigned before the file write, so a failed write, caught below, still leaves data for the
      // upload step.
      params.crashInfo = encryptInfo;
      File file = new File(AirbagConfig.getCrashDetailDir(), params.localFileName);
      params.localFile = file;
      FileUtils.overwrite(file, encryptInfo);
    } catch (Throwable e) {
      track(AirbagError.SAVE_CRASH_ERR_UNKNOWN, e);
    }
    return false;
  }

  @Override
  protected String packExtInfo(@NonNull IAirbagConfigProvider.ICustomInfo customInfo) {
    try {
      // An exception from the custom provider yields null instead of breaking packing.
      return customInfo.getExt(mParams.throwable);
    } catch (Throwable e) {
      return null;
    }
  }

  @Override
  protected JSONObject packStateInfo() throws JSONException {
    JSONObject stateInfo = super.packStateInfo();
    // The milliseconds since init that CrashParams computed.
    stateInfo.put(KEY_STATE_LIFE, mParams.life);
    return stateInfo;
  }

  @Override
  protected JSONObject packCrashInfo() throws JSONException {
    JSONObject crashInfo = super.packCrashInfo();
    // Assumes a live crash. Loaded crashes have a null thread and throwable and never come through
    // here.
    crashInfo.put(KEY_CRASH_THREAD, mParams.thread.getName());
    crashInfo.put(KEY_THREAD_INDEX, mParams.thread.getId());
    crashInfo.put(KEY_CRASH_ID, mParams.crashId);
    crashInfo.put(KEY_CRASH_TIME, mParams.crashTime);
    crashInfo.put(KEY_CRASH_TYPE, "Java");

    Throwable e = mParams.throwable;
    String crashName = e.getClass().getName();
    Throwable mainReason = e;
    // Unwraps one level when the outer class is outside java, android or kotlin. A custom wrapper
    // caused by java.io.IOException is reported under "java.io.IOException" with that cause's
    // message. The stack trace stays the outer throwable's.
    if (e.getCause() != null && !crashName.startsWith("java") && !crashName.startsWith("android") && !crashName.startsWith("kotlin")) {
      mainReason = e.getCause();
      crashName = mainReason.getClass().getName();
    }
    crashInfo.put(KEY_CRASH_NAME, crashName);
    crashInfo.put(KEY_CRASH_REASON, mainReason.getMessage());
    return packStackTrace(crashInfo, mParams.stackTrace);
  }
}
