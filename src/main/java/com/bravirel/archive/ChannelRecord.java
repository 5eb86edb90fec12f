package com.bravirel.archive;

/**
 * Base of the fixed records; a record may belong to another.
 */
public abstract class ChannelRecord {
    private final ChannelRecord parent;

    protected ChannelRecord(ChannelRecord parent) {
        this.parent = parent;
    }

    public ChannelRecord getParent() {
        return parent;
    }
}
