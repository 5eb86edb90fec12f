package com.aol.acc;

/**
 * Stand-in for the ACC SDK's result codes, written for this project because the SDK can't be had:
 * the results that its in-process service gives.
 */
public enum AccResult {
    ACC_S_OK,
    /** a call made off the session's thread, or in the wrong state */
    ACC_E_FAIL,
    /** the user is not signed on */
    ACC_E_USER_OFFLINE,
    ACC_E_USER_CANCELLED,
    ACC_E_USER_REJECTED
}
