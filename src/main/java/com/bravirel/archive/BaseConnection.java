/*
 * Pairs an optional target, which is null with the one-argument constructor, with the Record that
 * names the message; subclasses supply the bytes through writeTo.
 */
package com.bravirel.archive;

/**
 * A message addressed to a target, named by a {@link Record}.
 */
public abstract class BaseConnection {
    static final String NAMESPACE = "";

    private final String target;
    private final Record record;

    BaseConnection(Record record) {
        this(null, record);
    }

    BaseConnection(String target, Record record) {
        this.target = target;
        this.record = record;
    }

    public String getTarget() {
        return target;
    }

    public Record getRecord() {
        return record;
    }

    abstract void writeTo(PacketWriter writer);
}
