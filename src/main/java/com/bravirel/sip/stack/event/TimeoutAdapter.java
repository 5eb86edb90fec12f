package com.bravirel.sip.stack.event;

/** Hears of the publications received that expired without a refresh. */
public class TimeoutAdapter
{
    public void publishExpired(PublishTimeout timeout)
    {
    }
}
