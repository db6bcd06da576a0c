/*
 * Installs a JavaCrashCollector as the default uncaught-exception handler, wrapping whichever
 * handler was already set, and starts a checker that reposts itself on the non-main handler. The
 * collector is kept only through a weak reference, so once nothing else holds it, the checker sees
 * it cleared. It then logs an event naming the current default handler and installs a fresh
 * collector. How long the checker waits between runs comes from a config array of (timestamp,
 * delay) pairs.
 */
package com.e.udk.airbag.collector;

import com.e.udk.airbag.AirbagConfig;
import com.e.udk.airbag.AirbagHandler;
import com.e.udk.stat.DevExtra;
import com.e.udk.stat.EventLog;
import com.e.udk.stat.StatTracer;

import java.lang.ref.WeakReference;

public class CrashCollectorManager {
  /**
   * Cleared once no other reference to the collector remains, which is the checker's sign that it
   * must be reinstalled.
   */
  private static WeakReference<JavaCrashCollector> sJavaCrashCollectorRef;

  public static void init() {
    initJavaCrashCollector();
    AirbagHandler.notMain().post(new JavaCrashCollectorChecker());
  }

  private static void initJavaCrashCollector() {
    JavaCrashCollector collector = new JavaCrashCollector(Thread.getDefaultUncaughtExceptionHandler());
    Thread.setDefaultUncaughtExceptionHandler(collector);
    sJavaCrashCollectorRef = new WeakReference<>(collector);
  }

  private static class JavaCrashCollectorChecker implements Runnable {
    private long mNextChangeDelayTimestamp;
    private long mDelayMillis;

    private void trackCollectorInvalid() {
      EventLog eventLog = new EventLog(AirbagConfig.getConfigProvider().getEventSource().getCollectorInvalidEvent());
      Thread.UncaughtExceptionHandler cur = Thread.getDefaultUncaughtExceptionHandler();
      DevExtra extra = new DevExtra();
      extra.putOpt("msg", cur == null ? "null" : cur.getClass().getName());
      eventLog.setDevExtra(extra);
      StatTracer.trackEvent(eventLog);
    }

    @Override
    public void run() {
      // The new collector wraps whatever default handler is set at this moment.
      if (sJavaCrashCollectorRef.get() == null) {
        trackCollectorInvalid();
        initJavaCrashCollector();
      }
      // A value of -1 means the schedule has reached its final delay, so the config array is not
      // read again.
      if (mNextChangeDelayTimestamp >= 0) {
        long curTime = System.currentTimeMillis();
        if (curTime > mNextChangeDelayTimestamp) {
          long[] checkParams = AirbagConfig.getJavaCrashCheckParams();
          // pairs of (change timestamp, delay); the last element is the final delay
          for (int i = 0, s = checkParams.length - 1; i <= s; i += 2) {
            // With {t1, d1, t2, d2, dFinal}, s is 4, and the first ti later than now supplies its
            // di. If none is later, i reaches 4 and dFinal applies. With an even length, i never
            // equals s, so if every timestamp has passed the previous delay stays. An empty array
            // leaves the delay at 0.
            if (i == s) {
              mNextChangeDelayTimestamp = -1;
              mDelayMillis = checkParams[s];
              break;
            } else {
              long change = checkParams[i];
              if (change > curTime) {
                mNextChangeDelayTimestamp = change;
                mDelayMillis = checkParams[i + 1];
                break;
              }
            }
          }
        }
      }
      // A zero or negative delay, including the untouched initial 0, falls back to the fixed
      // duration and ends the schedule.
      if (mDelayMillis <= 0) {
        mDelayMillis = AirbagConfig.VALUE_JAVA_CRASH_CHECKER_DURATION;
        mNextChangeDelayTimestamp = -1;
      }
      AirbagHandler.notMain().postDelayed(this, mDelayMillis);
    }
  }
}
