/*
 * On a successful result this handler creates the next SIP handler for the stored request URI and
 * then delegates to the base handling. On failure it returns at once, leaving nextHandler
 * unchanged and skipping the base class.
 */
package com.bravirel.metrics;

import javax.sip.ResponseEvent;
import javax.sip.address.SipURI;

class ProxyResponseHandler extends BaseResponseHandler
{
    /* the request uri */
    final SipURI requestUri;
    
    /* next handler in the chain */
    SipHandler nextHandler;
    
    private final HandlerFactory factory;

    ProxyResponseHandler(HandlerFactory factory, int status, SipURI requestUri)
    {
        super(factory, status);
        this.factory = factory;
        this.requestUri = requestUri;
    }
    
    public synchronized void handleResponse(ResponseEvent responseEvent) throws Exception
    {
        if (result.isSuccess())
        {
            this.nextHandler = HandlerFactory.newSipHandler(factory, requestUri);            
        } else {        
            return;
        }        
        super.handleResponse(responseEvent);
    }    
}
