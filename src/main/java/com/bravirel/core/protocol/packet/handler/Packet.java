package com.bravirel.core.protocol.packet.handler;

import java.util.Map;

/**
 * An item a server sends: the values of an entry under its key, or the
 * removal of the entry.
 */
public class Packet {
    private final String key;
    private final Map values;
    private final boolean removed;

    public Packet(String key, Map values, boolean removed) {
        this.key = key;
        this.values = values;
        this.removed = removed;
    }

    public String getKey() {
        return key;
    }

    public Map getValues() {
        return values;
    }

    public boolean isRemoved() {
        return removed;
    }
}
