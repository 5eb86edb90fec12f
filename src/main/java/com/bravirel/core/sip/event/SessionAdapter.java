package com.bravirel.core.sip.event;

import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.SessionDescription;
import com.bravirel.core.sip.SessionState;
import com.bravirel.core.sip.SipMessage;

import javax.sip.address.Address;
import javax.sip.message.Response;

/** Hears what happens to a session. */
public class SessionAdapter {

    public void stateChanged(Session session, SessionState state) {
    }

    public void sessionTerminated(Session session) {
    }

    public void descriptionChanged(Session session, SessionDescription newDescription, SessionDescription oldDescription) {
    }

    /** @param replace whether the peer moved from an address known before */
    public void addressChanged(Session session, Address address, boolean replace) {
    }

    public void requestReceived(Session session, SipMessage request) {
    }

    public void requestSent(Session session, SipMessage request) {
    }

    public void responseReceived(Session session, SipMessage response) {
    }

    /** The offer was refused. */
    public void sessionFailed(Session session, Response response) {
    }

    /** The offer had no answer, or could not be sent. */
    public void sessionError(Session session, String reason) {
    }

    /** The peer withdrew its offer. */
    public void sessionCancelled(Session session) {
    }

    /** A new offer within the session was refused. */
    public void updateFailed(Session session, Response response) {
    }
}
