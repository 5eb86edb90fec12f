package com.bravirel.sip.stack;

/** A text of a conference, by its author; a MESSAGE within a leg carries the author's name, a line end, then the text. */
public class Info
{
    private final String sender;
    private final String text;
    final CallLeg leg;

    Info(String sender, String text, CallLeg leg)
    {
        this.sender = sender;
        this.text = text;
        this.leg = leg;
    }

    static Info parse(String body, CallLeg leg)
    {
        int end = body.indexOf('\n');
        return end < 0 ? new Info(leg.getName(), body, leg) : new Info(body.substring(0, end), body.substring(end + 1), leg);
    }

    /** @return the name of the author, user@host:port */
    public String getSender()
    {
        return sender;
    }

    public String getText()
    {
        return text;
    }

    /** @return the leg it came on, or was sent on */
    public CallLeg getLeg()
    {
        return leg;
    }

    public String toString()
    {
        return sender + ": " + text;
    }
}
