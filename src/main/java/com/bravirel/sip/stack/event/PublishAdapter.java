package com.bravirel.sip.stack.event;

/** Hears of the publications received from peers, and of those this end sends. */
public class PublishAdapter
{
    public void publishReceived(PublishRequest request)
    {
    }

    public void publishRefreshed(PublishRequest request)
    {
    }

    public void publishRemoved(PublishRequest request)
    {
    }

    public void publishSending(PublishNotice notice)
    {
    }

    /** The publication was taken. */
    public void publishResponse(PublishNotice notice)
    {
    }

    /** The publication was refused, or had no answer. */
    public void publishError(PublishNotice notice)
    {
    }
}
