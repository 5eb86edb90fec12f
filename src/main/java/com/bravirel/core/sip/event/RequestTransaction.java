package com.bravirel.core.sip.event;

import com.bravirel.core.sip.SipRequest;

import javax.sip.message.Response;

/** A request sent; the one who sends it hears of its answers by overriding the hooks. */
public class RequestTransaction extends Transaction {

    public RequestTransaction(SipRequest request) {
        super(request);
    }

    /** An answer, provisional or final, came. */
    public void answered(Response response) {
    }

    /** No final answer came in time. */
    public void timedOut() {
    }
}
