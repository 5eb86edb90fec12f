package com.bravirel.core.sip;

import javax.sip.ServerTransaction;
import javax.sip.message.Request;
import javax.sip.message.Response;

/** A SIP request; one that arrived is answered through it. */
public class SipRequest extends SipMessage {
    final Transport transport;
    final ServerTransaction server;
    boolean answered;

    SipRequest(Transport transport, Request request, ServerTransaction server) {
        super(request);
        this.transport = transport;
        this.server = server;
    }

    /** @return an answer to the request, to fill and send with {@link #respond(Response)} */
    public Response createResponse(int status) throws Exception {
        return transport.createResponse(this, status);
    }

    public void respond(Response response) throws Exception {
        transport.respond(this, response);
    }

    /** Answers the request, with no body. */
    public void respond(int status) throws Exception {
        transport.respond(this, status, null, null);
    }

    /** Answers the request with a body of the content type. */
    public void respond(int status, String contentType, String text) throws Exception {
        transport.respond(this, status, contentType, text);
    }
}
