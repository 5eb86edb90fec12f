package com.bravirel.net;

import com.bravirel.archive.LockedSetting;
import com.bravirel.archive.Session;

/**
 * A group of the stored list (record type 1): its entries take its id as
 * their scope, and a new id of the list as their root.
 */
public class Query extends LockedSetting {
    public Query(Session session, String name) {
        super(session, name, session.getLength(), 0, 1);
    }

    public int getScope() {
        return getGroupId();
    }

    public int getRoot() {
        return ((Session) lock).getLength();
    }
}
