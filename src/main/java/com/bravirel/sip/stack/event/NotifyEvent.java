package com.bravirel.sip.stack.event;

/** A NOTIFY a peer sent outside the conferences, by its text. */
public class NotifyEvent
{
    private final String text;

    public NotifyEvent(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
