package com.bravirel.metrics;

/** The key of a count: its kind and bucket. */
class CountKey
{
    final int kind;
    final long slot;

    CountKey(int kind, long slot)
    {
        this.kind = kind;
        this.slot = slot;
    }

    public boolean equals(Object o)
    {
        return o instanceof CountKey && kind == ((CountKey)o).kind && slot == ((CountKey)o).slot;
    }

    public int hashCode()
    {
        return kind * 31 + (int)(slot ^ (slot >>> 32));
    }
}
