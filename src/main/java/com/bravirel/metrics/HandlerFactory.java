package com.bravirel.metrics;

import com.bravirel.net2.Logger;

import javax.sip.ResponseEvent;
import javax.sip.address.SipURI;
import javax.sip.message.Request;

/**
 * Runs chains of requests of one method from an endpoint: a first request to
 * a proxy, then, while the answers succeed, one request after another to the
 * address the proxy admitted, each answer naming the number the next request
 * carries.
 */
public class HandlerFactory
{
    final Logger logger = Logger.getLogger(HandlerFactory.class);
    private final SipSessionContext session;
    private final String method;

    public HandlerFactory(SipSessionContext session, String method)
    {
        this.session = session;
        this.method = method;
    }

    /**
     * Asks the proxy for the request address and follows the chain the answers make.
     * @throws Exception if a step gets no answer or an answer cannot be read
     */
    public void start(SipURI proxy, SipURI requestUri) throws Exception
    {
        ResponseEvent answer = send(proxy, requestUri.toString());
        ProxyResponseHandler first = new ProxyResponseHandler(this, answer.getResponse().getStatusCode(), requestUri);
        first.handleResponse(answer);
        for (SipHandler step = first.nextHandler; step != null; step = step.run())
        {
        }
    }

    /** Sends a request of the chain's method and waits for its answer. */
    ResponseEvent send(SipURI target, String text) throws Exception
    {
        Request request = session.createRequest(method, target);
        if (text != null)
        {
            SipMessageFactory.setContent(request, "text/plain", text);
        }
        return session.request(request);
    }

    static SipHandler newSipHandler(HandlerFactory factory, SipURI requestUri)
    {
        return new SipHandler(factory, requestUri);
    }

    static ChainedHandler newChainedHandler(HandlerFactory factory, int next, String target) throws Exception
    {
        return new ChainedHandler(factory, next, target);
    }
}
