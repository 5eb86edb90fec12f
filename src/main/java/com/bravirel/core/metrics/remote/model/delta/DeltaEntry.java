package com.bravirel.core.metrics.remote.model.delta;

/** One change of a user's counts: the count of a kind and bucket set, or removed. */
public class DeltaEntry {
    private final String userId;
    private final int kind;
    private final long bucket;
    private final long count;
    private final boolean removal;

    public DeltaEntry(String userId, int kind, long bucket, long count, boolean removal) {
        this.userId = userId;
        this.kind = kind;
        this.bucket = bucket;
        this.count = count;
        this.removal = removal;
    }

    public String getUserId() {
        return userId;
    }

    public int getKind() {
        return kind;
    }

    public long getBucket() {
        return bucket;
    }

    public long getCount() {
        return count;
    }

    public boolean isRemoval() {
        return removal;
    }
}
