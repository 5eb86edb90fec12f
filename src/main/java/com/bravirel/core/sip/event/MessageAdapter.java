package com.bravirel.core.sip.event;

import com.bravirel.core.sip.MessageDescription;
import com.bravirel.core.sip.SipRequest;

import javax.sip.message.Response;

/** Hears how the messages a session sends are delivered. */
public class MessageAdapter {

    public void statusChanged(SipRequest message, MessageDescription oldDescription, MessageDescription newDescription) {
    }

    /** @param response the refusal, or null when no answer came */
    public void requestFailed(SipRequest message, Response response) {
    }

    public void requestCompleted(SipRequest message) {
    }
}
