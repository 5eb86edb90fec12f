package com.bravirel.archive;

/**
 * The server's answer to a request that failed: its error code.
 */
public class ReplyContext {
    private final int code;

    public ReplyContext(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
