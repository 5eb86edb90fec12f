package com.bravirel.core.sip;

import javax.sip.message.Request;

/** A text message sent within a session, and how far its delivery got. */
public class MessageRequest extends SipRequest {
    MessageDescription description = MessageDescription.PENDING;

    MessageRequest(Transport transport, Request request) {
        super(transport, request, null);
    }
}
