package com.bravirel.sip.stack.event;

/** A publication received that expired without a refresh. */
public class PublishTimeout
{
    private final PublishRequest request;

    public PublishTimeout(PublishRequest request)
    {
        this.request = request;
    }

    public PublishRequest getRequest()
    {
        return request;
    }
}
