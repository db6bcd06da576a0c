/*
 * Error codes for crash handling: negative values are report failures, and small non-negative
 * values are local crash-saving failures.
 */
package com.e.udk.airbag;

/**
 * 气囊过程中的错误码，上报，保存至本地等过程
 */
public interface AirbagError {
    int REPORT_ERR_URL = -1;
    int REPORT_ERR_DATA_WHEN_EXCEPTION_HAPPEN = -2;
    int REPORT_ERR_DATA_WHEN_READ_LOCAL = -3;
    int REPORT_ERR_TIMEOUT = -4;
    int REPORT_ERR_INTERRUPT = -998;
    int REPORT_ERR_EXECUTE = -999;
    int REPORT_ERR_UNKNOWN = -1000;

    int SAVE_CRASH_ERR_UNKNOWN = 0;
    int SAVE_CRASH_ERR_JSON = 1;
    int SAVE_CRASH_ERR_ENCRYPT = 2;
}
