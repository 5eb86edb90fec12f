package com.bravirel.sip.stack.event;

/** A NOTIFY a peer sent outside the conferences: its event package and text. */
public class NotifyEvent
{
    private final String sender;
    private final String event;
    private final String text;

    public NotifyEvent(String sender, String event, String text)
    {
        this.sender = sender;
        this.event = event;
        this.text = text;
    }

    public String getSender()
    {
        return sender;
    }

    public String getEvent()
    {
        return event;
    }

    public String getText()
    {
        return text;
    }
}
