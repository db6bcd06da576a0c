package com.e.udk.stat;

import com.e.udk.foundation.utils.log.Logger;

/**
 * Records the SDK's own events. There is no stats server: each event goes to the log, at once, so
 * that an event tracked while the process dies is not lost.
 */
public final class StatTracer {
    public static final String TAG = "UDKStat";

    private StatTracer() {
    }

    public static void trackEvent(EventLog log) {
        try {
            Logger.d(TAG, "%s", log);
        } catch (Throwable ignored) {
            // tracking never fails its caller
        }
    }

    public static void trackEventError(int eventId, BizExtra bizExtra, Integer errorCode) {
        trackEvent(new EventLog(eventId).setBizExtra(bizExtra).setErrorCode(errorCode));
    }
}
