/*
 * Uploads previously saved crash files, newest first, one every 2 seconds on the non-main handler.
 * It gives up after three failed uploads.
 */
package com.e.udk.airbag.processor;

import com.e.udk.airbag.AirbagConfig;
import com.e.udk.airbag.AirbagHandler;

import java.io.File;
import java.util.Arrays;

public class UploadCrashTask implements Runnable {
  private final String[] mExistCrash;
  private int mUploadFailCount;
  private int mIndex;

  public UploadCrashTask() {
    String[] existCrash = AirbagConfig.getCrashDetailDir().list();
    mExistCrash = existCrash;
    if (existCrash != null) {
      // Names begin with the crash time, so ascending sort puts the newest last when the times
      // have equal digit counts. The index starts from that end.
      Arrays.sort(mExistCrash);
      mIndex = mExistCrash.length - 1;
    } else {
      mIndex = -1;
    }
  }

  @Override
  public void run() {
    // newest crash first, stop after 3 failed uploads
    if (mIndex >= 0 && mUploadFailCount < 3) {
      String fileName = mExistCrash[mIndex];
      File file = new File(AirbagConfig.getCrashDetailDir(), fileName);
      if (file.exists()) {
        // Missing files and invalid names are skipped without counting as failures.
        CrashParams params = new CrashParams(fileName, file);
        if (params.isValid()) {
          boolean success = new UploadCrashProcessor().process(params);
          // The third failure returns before rescheduling, ending the run.
          if (!success && ++mUploadFailCount >= 3) {
            return;
          }
        }
      }
      // Moves to the next older file. Reposting stops once the list is exhausted.
      --mIndex;
      if (mIndex >= 0) {
        AirbagHandler.notMain().postDelayed(this, 2000);
      }
    }
  }
}
