package com.bravirel.metrics;

import javax.sip.address.SipURI;

/** A later step of a chain: a request to the target that carries the number the previous answer named. */
class ChainedHandler extends SipHandler
{
    final int next;

    ChainedHandler(HandlerFactory factory, int next, String target) throws Exception
    {
        super(factory, (SipURI)SipMessageFactory.addressFactory.createURI(target));
        this.next = next;
    }

    String getText()
    {
        return String.valueOf(next);
    }
}
