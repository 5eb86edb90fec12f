package com.bravirel.metrics;

import javax.sip.ResponseEvent;

/**
 * Handles the final answer to a step of a chain of requests: a subclass sees
 * whether it succeeded, makes the chain's next step from it and hands the
 * answer on here, where it is logged.
 */
abstract class BaseResponseHandler
{
    /** the class of the answer's status */
    final ResponseStatus result;
    private final HandlerFactory factory;

    BaseResponseHandler(HandlerFactory factory, int status)
    {
        this.factory = factory;
        this.result = new ResponseStatus(status);
    }

    public synchronized void handleResponse(ResponseEvent responseEvent) throws Exception
    {
        factory.logger.debug(responseEvent.getResponse());
    }
}
