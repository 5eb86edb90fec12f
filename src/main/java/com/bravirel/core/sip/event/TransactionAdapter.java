package com.bravirel.core.sip.event;

/** Hears of the transactions of a transport: the requests sent and those that arrived. */
public class TransactionAdapter {

    public void requestCreated(RequestTransaction request) {
    }

    /** A final answer came. */
    public void requestCompleted(RequestTransaction request) {
    }

    public void requestTimedOut(RequestTransaction request) {
    }

    public void responseCreated(ResponseTransaction response) {
    }

    /** The final answer was sent. */
    public void responseCompleted(ResponseTransaction response) {
    }

    /** The final answer to an INVITE was not acknowledged. */
    public void responseTimedOut(ResponseTransaction response) {
    }
}
