package com.bravirel.core.sip.event;

import com.bravirel.core.sip.SipRequest;

/** A request that arrived, answered through {@link SipRequest#respond}. */
public class ResponseTransaction extends Transaction {

    public ResponseTransaction(SipRequest request) {
        super(request);
    }
}
