package com.bravirel.sip.stack.event;

/** Hears of the notifications that arrive outside the conferences. */
public class NotifyAdapter
{
    public void notifyReceived(NotifyEvent notification)
    {
    }
}
