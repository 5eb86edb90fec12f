package com.bravirel.archive;

/**
 * A locked name of the permit list (record type 2).
 */
public class Item extends LockedSetting {
    public Item(Session session, String value) {
        super(session, value, 0, session.getLength(), 2);
    }
}
