package com.aol.acc;

/**
 * Stand-in for the ACC SDK's one file of a transfer, written for this project because the SDK can't
 * be had: its path on this side and how far it has come.
 */
public class AccFileXfer {
    private final String localPath;
    private final long bytes;
    volatile long bytesXferred;

    AccFileXfer(String localPath, long bytes) {
        this.localPath = localPath;
        this.bytes = bytes;
    }

    public String getLocalPath() throws AccException {
        return localPath;
    }

    public long getBytes() throws AccException {
        return bytes;
    }

    public long getBytesXferred() throws AccException {
        return bytesXferred;
    }
}
