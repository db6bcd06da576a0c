/*
 * Holds one stat event, filled in by chained setters, and renders it as a single line. StatTracer
 * logs that line, and tests match its "event=<id> code=<code> " prefix.
 */
package com.e.udk.stat;

/**
 * One stat event: its id, and optionally an error code and extras.
 */
public class EventLog {
    private final int mEventId;
    private Integer mErrorCode;
    private DevExtra mDevExtra;
    private BizExtra mBizExtra;

    public EventLog(int eventId) {
        mEventId = eventId;
    }

    public EventLog setErrorCode(Integer errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public EventLog setDevExtra(DevExtra devExtra) {
        mDevExtra = devExtra;
        return this;
    }

    public EventLog setBizExtra(BizExtra bizExtra) {
        mBizExtra = bizExtra;
        return this;
    }

    @Override
    public String toString() {
        // Unset parts print as null, for example "event=5 code=null biz=null dev=null".
        return "event=" + mEventId + " code=" + mErrorCode + " biz=" + mBizExtra + " dev=" + mDevExtra;
    }
}
