package com.bravirel.sip.stack.event;

/** A publication a peer made to this end: its text, until it expires. */
public class PublishRequest
{
    private final String sender;
    private final String entityTag;
    private final String text;

    public PublishRequest(String sender, String entityTag, String text)
    {
        this.sender = sender;
        this.entityTag = entityTag;
        this.text = text;
    }

    /** @return the name of the peer, user@host:port */
    public String getSender()
    {
        return sender;
    }

    public String getEntityTag()
    {
        return entityTag;
    }

    public String getText()
    {
        return text;
    }

    public String toString()
    {
        return sender + " " + text;
    }
}
