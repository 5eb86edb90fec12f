package com.aol.acc;

/**
 * Stand-in for the ACC SDK's exception, written for this project because the SDK can't be had:
 * a call that failed, with its result.
 */
public class AccException extends Exception {
    private final AccResult result;

    public AccException(AccResult result) {
        super(result.toString());
        this.result = result;
    }

    public AccResult getResult() {
        return result;
    }
}
