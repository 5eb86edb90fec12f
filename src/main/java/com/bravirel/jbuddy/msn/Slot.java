package com.bravirel.jbuddy.msn;

import com.bravirel.net2.IdTable;

/**
 * A numbered place in a {@link TypedIdTable}.
 */
public class Slot implements IdTable.Entry {

    private final long id;

    public Slot(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
