package com.lotus.sametime.lookup;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. The users a name was resolved to, or the reason it was not.
 */

import com.lotus.sametime.core.types.STObject;

public class ResolveEvent {

    /** no user has the name */
    public static final int NOT_FOUND = 0x80030000;
    /** the session asking is logged out */
    public static final int NOT_LOGGED_IN = 0x80000001;

    private final STObject[] resolved;
    private final int reason;

    public ResolveEvent(STObject[] resolved, int reason) {
        this.resolved = resolved;
        this.reason = reason;
    }

    public STObject getResolved() {
        return resolved[0];
    }

    public STObject[] getResolvedList() {
        return resolved;
    }

    public int getReason() {
        return reason;
    }
}
