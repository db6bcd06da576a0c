/*
 * Uncaught-exception handler that runs the crash pipeline at most once per instance, then passes
 * the exception to the handler it replaced, or kills the process if there was none.
 */
package com.e.udk.airbag.collector;

import android.os.Process;

import com.e.udk.airbag.processor.CrashProcessorManager;

import java.util.concurrent.atomic.AtomicBoolean;

class JavaCrashCollector implements Thread.UncaughtExceptionHandler {
  private final Thread.UncaughtExceptionHandler mExistHandler;
  private final AtomicBoolean mHasHandle;

  JavaCrashCollector(Thread.UncaughtExceptionHandler exist) {
    mHasHandle = new AtomicBoolean(false);
    mExistHandler = exist;
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    try {
      // Only the first crash on any thread is processed. The finally block still forwards every
      // crash, even if processing throws.
      if (mHasHandle.compareAndSet(false, true)) {
        CrashProcessorManager.uncaughtException(t, e);
      }
    } finally {
      if (mExistHandler != null) {
        mExistHandler.uncaughtException(t, e);
      } else {
        Process.killProcess(Process.myPid());
        System.exit(1);
      }
    }
  }
}
