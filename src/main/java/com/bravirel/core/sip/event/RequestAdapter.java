package com.bravirel.core.sip.event;

/** Hears of the requests that arrive outside the sessions; the listener answers them. */
public class RequestAdapter {

    public void requestReceived(Transaction transaction) {
    }
}
