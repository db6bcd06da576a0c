package com.e.udk.dl.utils;

import android.os.SystemClock;

import com.e.udk.stat.BizExtra;
import com.e.udk.stat.DevExtra;
import com.e.udk.stat.EventLog;
import com.e.udk.stat.StatTracer;

/**
 * Timing of engine steps, reported as stat events with the cost in milliseconds.
 */
public final class DLPerfTracker {

    /**
     * A timing started by {@link #createInfoWithStartFlag()}.
     */
    public static class PerfInfo {
        /**
         * Experiment code reported with the timing, e.g. the view root cache experiment.
         */
        public int expValue;
        private final long mStartTime;

        private PerfInfo(long startTime) {
            mStartTime = startTime;
        }
    }

    private DLPerfTracker() {
    }

    public static PerfInfo createInfoWithStartFlag() {
        return new PerfInfo(SystemClock.elapsedRealtime());
    }

    /**
     * Reports the time since info was created.
     */
    public static void trackWithEndFlag(int eventId, PerfInfo info, BizExtra bizExtra) {
        long cost = SystemClock.elapsedRealtime() - info.mStartTime;
        StatTracer.trackEvent(new EventLog(eventId)
                .setBizExtra(bizExtra)
                .setDevExtra(new DevExtra().putOpt("cost", cost).putOpt("exp", info.expValue)));
    }

    /**
     * Reports a cost measured by the caller.
     *
     * @param count how many operations the cost covers
     */
    public static void track(int eventId, long cost, int count, BizExtra bizExtra) {
        StatTracer.trackEvent(new EventLog(eventId)
                .setBizExtra(bizExtra)
                .setDevExtra(new DevExtra().putOpt("cost", cost).putOpt("count", count)));
    }
}
