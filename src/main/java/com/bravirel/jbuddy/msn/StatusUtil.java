/*
 * Maps each StatusListener callback from the activity onto the matching fire method of the
 * session, so state changes reach its IMsnActivitySessionListener listeners; lostConnection passes
 * its exception along.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.proto.msn.activity.StatusListener;

/**
 * Hands the changes of an activity's state to its session's listeners.
 */
class StatusUtil implements StatusListener {

    private final MsnActivitySessionImpl session;

    StatusUtil(MsnActivitySessionImpl session) {
        this.session = session;
    }

    public void accepted() {
        session.fireAccepted();
    }

    public void declined() {
        session.fireDeclined();
    }

    public void canceled() {
        session.fireCanceled();
    }

    public void ready() {
        session.fireReady();
    }

    public void lostConnection(Exception e) {
        session.fireLostConnection(e);
    }
}
