package com.bravirel.archive;

/**
 * The stored list that locked names and records belong to; its monitor
 * guards them, and it hands out the ids of new records.
 */
public class Session {
    private int length;

    /** The id of the next record: the number of records made so far, plus one. */
    public synchronized int getLength() {
        return ++length;
    }
}
