/*
 * Uploads a crash's encrypted bytes to the configured report URL by HTTP POST, and deletes its
 * local file on success. It runs only with a report URL, non-empty data that is not all zero
 * bytes, and a Wi-Fi, 4G or 5G network; otherwise the file stays for a later retry. The request
 * runs in call() through a FutureTask. A crash on the main thread hands it to the non-main handler
 * and blocks on the result, while any other thread runs it inline. Errors from setup, HTTP status,
 * the server's result code or the task are logged as report-error events.
 */
package com.e.udk.airbag.processor;

import android.text.TextUtils;
import android.util.Log;

import com.e.udk.airbag.AirbagConfig;
import com.e.udk.airbag.AirbagError;
import com.e.udk.airbag.AirbagHandler;
import com.e.udk.airbag.IAirbagConfigProvider;
import com.e.udk.foundation.constants.Charsets;
import com.e.udk.foundation.managers.SdkManager;
import com.e.udk.foundation.managers.model.NetworkType;
import com.e.udk.stat.DevExtra;
import com.e.udk.stat.EventLog;
import com.e.udk.stat.StatTracer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

class UploadCrashProcessor implements IProcessor, Callable<Boolean> {
  private CrashParams mParams;

  private boolean isDataInvalid(CrashParams params) {
    byte[] info = params.crashInfo;
    if (info == null || info.length == 0) {
      return true;
    }

    int index = 0, length = info.length;
    // Counts leading zero bytes. Reaching the end means every byte is zero.
    while (index < length && info[index] == 0) {
      ++index;
    }
    if (index == length) {
      // A null thread marks data read from disk rather than taken from a live crash.
      track(params.thread == null ? AirbagError.REPORT_ERR_DATA_WHEN_READ_LOCAL : AirbagError.REPORT_ERR_DATA_WHEN_EXCEPTION_HAPPEN, null);
      return true;
    }
    return false;
  }

  private void track(int errCode, String msg) {
    EventLog eventLog = new EventLog(AirbagConfig.getConfigProvider().getEventSource().getReportErrorEvent());
    eventLog.setErrorCode(errCode);
    if (!TextUtils.isEmpty(msg)) {
      DevExtra extra = new DevExtra();
      extra.putOpt("msg", msg);
      eventLog.setDevExtra(extra);
    }
    StatTracer.trackEvent(eventLog);
  }

  @Override
  public boolean process(CrashParams params) {
    if (TextUtils.isEmpty(AirbagConfig.getCrashReportURL())) {
      track(AirbagError.REPORT_ERR_URL, null);
      // Returns false, so the pipeline's last step simply ends without a stop.
      return false;
    }
    if (isDataInvalid(params)) {
      return false;
    }
    NetworkType netType = SdkManager.getInstance().getNetworkInfo().getNetworkType();
    if (!(netType == NetworkType.WIFI || netType == NetworkType.NET_4G || netType == NetworkType.NET_5G)) {
      return false;
    }

    // Stored for call(), which takes no arguments.
    mParams = params;
    FutureTask<Boolean> task = new FutureTask<>(this);
    // network access is not allowed on the main thread
    if (params.isMainThread) {
      // Put at the front of the queue so it runs next, while this thread waits in get below.
      AirbagHandler.notMain().postAtFrontOfQueue(task);
    } else {
      task.run();
    }
    try {
      // Blocks until call() finishes, either on the worker or inline above.
      Boolean success = task.get();
      if (success != null && success) {
        File localFile = params.localFile;
        if (localFile != null) {
          // Removes the saved file so UploadCrashTask does not send it again.
          localFile.delete();
        }
        return true;
      }
    } catch (InterruptedException e) {
      track(AirbagError.REPORT_ERR_INTERRUPT, Log.getStackTraceString(e));
    } catch (ExecutionException e) {
      int code;
      String msg;
      Throwable throwable = e.getCause();
      // Exceptions thrown by call() arrive wrapped. A timeout logs only its message, other errors
      // their full stack trace.
      if (throwable instanceof SocketTimeoutException) {
        code = AirbagError.REPORT_ERR_TIMEOUT;
        msg = throwable.getMessage();
      } else {
        code = AirbagError.REPORT_ERR_EXECUTE;
        msg = Log.getStackTraceString(throwable);
      }
      track(code, msg);
    } catch (Throwable e) {
      track(AirbagError.REPORT_ERR_UNKNOWN, Log.getStackTraceString(e));
    }
    return false;
  }

  @Override
  public Boolean call() throws Exception {
    HttpURLConnection conn = null;
    BufferedWriter outputWriter = null;
    BufferedReader inputReader = null;

    try {
      conn = (HttpURLConnection) new URL(AirbagConfig.getCrashReportURL()).openConnection();
      // Shorter timeouts on the main thread, because it is blocked waiting for the result.
      conn.setConnectTimeout(mParams.isMainThread ? 2000 : 4000);
      conn.setReadTimeout(mParams.isMainThread ? 2000 : 4000);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      IAirbagConfigProvider.IRequestHandler requestHandler = AirbagConfig.getConfigProvider().getRequestHandler();
      conn.setRequestProperty("Content-Type", requestHandler.getRequestContentType());
      outputWriter = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), Charsets.DEFAULT_CHARSET));
      outputWriter.write(requestHandler.buildRequestBody(mParams.crashInfo));
      outputWriter.flush();

      int resultCode = conn.getResponseCode();
      if (resultCode != HttpURLConnection.HTTP_OK) {
        // The HTTP status itself is logged as the error code.
        track(resultCode, null);
        return false;
      }
      inputReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      StringBuilder resultInfo = new StringBuilder();
      String line;
      while ((line = inputReader.readLine()) != null) {
        resultInfo.append(line);
      }
      JSONObject resultJson = new JSONObject(resultInfo.toString());
      // The request handler reads the server's result code from the JSON. Only 0 counts as
      // success, and any other code is logged with the response's "msg".
      int code = requestHandler.getResultCode(resultJson);
      if (code != 0) {
        track(code, resultJson.optString("msg"));
      }
      return code == 0;
    } finally {
      // Each close is attempted separately, so one failure does not skip the rest.
      if (outputWriter != null) {
        try {
          outputWriter.close();
        } catch (Throwable ignore) {
          //ignore
        }
      }
      if (inputReader != null) {
        try {
          inputReader.close();
        } catch (Throwable ignore) {
          //ignore
        }
      }
      if (conn != null) {
        try {
          conn.disconnect();
        } catch (Throwable ignore) {
          //ignore
        }
      }
    }
  }
}
