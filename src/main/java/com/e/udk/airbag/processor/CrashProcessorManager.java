/*
 * Runs a live crash through the analyze, save and upload steps, and schedules a delayed upload of
 * crashes saved earlier.
 */
package com.e.udk.airbag.processor;

import com.e.udk.airbag.AirbagConfig;
import com.e.udk.airbag.AirbagHandler;

public class CrashProcessorManager {
  public static void uncaughtException(Thread t, Throwable e) {
    CrashParams params = new CrashParams(t, e);

    IProcessor[] crashProcessors = new IProcessor[]{
      new AnalyzeJavaCrashProcessor(),
      new SaveCrashToLocalProcessor(),
      new UploadCrashProcessor()
    };

    // Stops at the first step returning true. Later steps see fields that earlier ones set on
    // params.
    for (IProcessor processor : crashProcessors) {
      if (processor.process(params)) {
        return;
      }
    }
  }

  public static void uploadLocalCrash() {
    AirbagHandler.notMain().postDelayed(new UploadCrashTask(), AirbagConfig.getCrashReportDelay());
  }
}
