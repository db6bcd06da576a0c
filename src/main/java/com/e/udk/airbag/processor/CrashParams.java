/*
 * Carries one crash through the processors. It is built either live from the crashing thread and
 * throwable, or from a saved file whose name has the form "<time>-<id>".
 */
package com.e.udk.airbag.processor;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.e.udk.airbag.AirbagConfig;
import com.e.udk.foundation.managers.SdkManager;
import com.e.udk.foundation.utils.FileUtils;

import java.io.File;

class CrashParams {
  final String crashId;
  final boolean isMainThread;
  final long crashTime;
  final long life;
  final Thread thread;
  final Throwable throwable;
  final StackTraceElement[] stackTrace;
  final String localFileName;

  File localFile;
  byte[] crashInfo;

  public CrashParams(Thread t, Throwable e) {
    crashId = SdkManager.getInstance().getSdkInfo().getLifeId();
    crashTime = System.currentTimeMillis();
    // With a crash time of 12345 and id "abc", the name is "12345-abc". The upload task later
    // parses it back with parseCrashIdAndTime.
    localFileName = crashTime + "-" + crashId;
    // Milliseconds since the config's init timestamp.
    life = crashTime - AirbagConfig.getInitTimestamp();

    thread = t;
    throwable = e;
    stackTrace = e.getStackTrace();
    isMainThread = t == Looper.getMainLooper().getThread();
  }

  /**
   * Loaded crashes have no thread, throwable or stack. crashInfo holds the file's stored bytes.
   */
  public CrashParams(String fileName, File file) {
    localFileName = fileName;
    Pair<String, Long> idAndTime = parseCrashIdAndTime(fileName);
    crashId = idAndTime.first;
    crashTime = idAndTime.second;

    thread = null;
    throwable = null;
    life = 0;
    stackTrace = null;
    localFile = file;
    crashInfo = FileUtils.readByte(file);
    isMainThread = false;
  }

  private Pair<String, Long> parseCrashIdAndTime(String fileName) {
    // Splits at the first '-', so "12345-a-b" gives id "a-b". A name without '-' yields a null id
    // and fails isValid.
    final int end = fileName.indexOf('-');
    if (end == -1) {
      return new Pair<>(null, 0L);
    }
    String crashId = fileName.substring(end + 1);
    long crashTime;
    try {
      crashTime = Long.parseLong(fileName.substring(0, end));
    } catch (NumberFormatException e) {
      // A non-numeric prefix gives time 0, which isValid rejects.
      crashTime = 0;
    }
    return new Pair<>(crashId, crashTime);
  }

  public boolean isValid() {
    return !TextUtils.isEmpty(crashId) && crashTime != 0;
  }
}
