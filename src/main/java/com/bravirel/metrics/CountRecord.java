package com.bravirel.metrics;

/** A user's count of a kind and bucket, as a snapshot lists it. */
class CountRecord
{
    final String userId;
    final int kind;
    final long slot;
    final long count;

    CountRecord(String userId, int kind, long slot, long count)
    {
        this.userId = userId;
        this.kind = kind;
        this.slot = slot;
        this.count = count;
    }

    public String toString()
    {
        return userId + "/" + kind + "/" + slot + "=" + count;
    }
}
