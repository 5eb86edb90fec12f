/*
 * Forwards the six lifecycle events of request and response transactions, created, completed and
 * timed out, to matching static hooks on TransactionHandler, always passing the owner first and
 * the transaction second.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.event.RequestTransaction;
import com.bravirel.core.sip.event.ResponseTransaction;

class TransactionListener extends com.bravirel.core.sip.event.TransactionAdapter
{
    private final TransactionHandler owner;

    /**
     * Private so instances come only through the constructor taking a TransactionHandlerToken;
     * that token is accepted but never stored.
     */
    private TransactionListener(TransactionHandler owner)
    {
        this.owner = owner;
    }

    public void requestCreated(RequestTransaction request)
    {
        TransactionHandler.handleRequestCreated(owner, request);
    }

    public void requestCompleted(RequestTransaction request)
    {
        TransactionHandler.handleRequestCompleted(owner, request);
    }

    public void requestTimedOut(RequestTransaction request)
    {
        // Timeouts go to their own hooks rather than the completion ones, so the handler can tell
        // the two outcomes apart.
        TransactionHandler.handleRequestTimedOut(owner, request);
    }

    public void responseCreated(ResponseTransaction response)
    {
        TransactionHandler.handleResponseCreated(owner, response);
    }

    public void responseCompleted(ResponseTransaction response)
    {
        TransactionHandler.handleResponseCompleted(owner, response);
    }

    public void responseTimedOut(ResponseTransaction response)
    {
        TransactionHandler.handleResponseTimedOut(owner, response);
    }

    TransactionListener(TransactionHandler owner, TransactionHandlerToken token)
    {
        this(owner);
    }
}
