package com.bravirel.metrics;

import javax.sip.ResponseEvent;
import javax.sip.address.SipURI;

/** A step of a chain of requests: a request to an address, whose answer makes the next step. */
class SipHandler
{
    final HandlerFactory factory;
    final SipURI target;

    SipHandler(HandlerFactory factory, SipURI target)
    {
        this.factory = factory;
        this.target = target;
    }

    /**
     * Sends the step's request and hands its answer to a {@link ResponseHandler}.
     * @return the next step, or null when the chain ends
     */
    SipHandler run() throws Exception
    {
        ResponseEvent answer = factory.send(target, getText());
        ResponseHandler handler = new ResponseHandler(factory, answer.getResponse().getStatusCode(), target.toString());
        handler.handleResponse(answer);
        return handler.nextHandler;
    }

    /** @return the body of the step's request, or null for none */
    String getText()
    {
        return null;
    }
}
