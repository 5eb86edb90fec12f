package com.bravirel.core.sip.event;

import com.bravirel.core.sip.SipRequest;

/** A request and its answers, as the listeners of a transport hear of them. */
public class Transaction {
    private final SipRequest request;

    public Transaction(SipRequest request) {
        this.request = request;
    }

    public SipRequest getRequest() {
        return request;
    }

    public String toString() {
        return request.toString();
    }
}
