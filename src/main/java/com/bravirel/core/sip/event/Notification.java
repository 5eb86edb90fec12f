package com.bravirel.core.sip.event;

import com.bravirel.core.sip.SipRequest;

/** A NOTIFY that arrived outside the sessions. */
public class Notification extends ResponseTransaction {

    public Notification(SipRequest request) {
        super(request);
    }
}
