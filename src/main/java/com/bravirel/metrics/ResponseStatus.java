package com.bravirel.metrics;

/** The status of a SIP answer, by its class. */
class ResponseStatus
{
    private final int status;

    ResponseStatus(int status)
    {
        this.status = status;
    }

    boolean isSuccess()
    {
        return status >= 200 && status < 300;
    }
}
