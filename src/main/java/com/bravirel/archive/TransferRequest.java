package com.bravirel.archive;

/**
 * What an invitation offers: the sender, the path of the file there, and
 * where it stands here.
 */
public class TransferRequest {
    private final String remoteName;
    private final String remotePath;
    private String localPath;
    private int status;
    private int progress;

    public TransferRequest(String remoteName, String remotePath) {
        this.remoteName = remoteName;
        this.remotePath = remotePath;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The position to resume from, or 1 when resumed from a local file. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }
}
