package com.bravirel.jbuddy.msn;

import java.util.EventObject;

/**
 * An invitation to an activity.
 */
public class MsnActivityServiceEvent extends EventObject {

    IMsnActivitySession session;

    public MsnActivityServiceEvent(Object source) {
        super(source);
    }

    /** @return the session the peer invites to */
    public IMsnActivitySession getSession() {
        return session;
    }
}
