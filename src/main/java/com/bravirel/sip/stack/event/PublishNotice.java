/*
 * Records one outgoing publication, with its recipient, text and expiry fixed at construction and
 * the status code of its answer. UserAgent sets that status before telling listeners.
 */
package com.bravirel.sip.stack.event;

/** A publication this end sends to a peer, and the answer it got. */
public class PublishNotice
{
    private final String recipient;
    private final String text;
    private final int expires;
    /**
     * Stays 0 until setStatus is called; toString shows it.
     */
    private int status;

    public PublishNotice(String recipient, String text, int expires)
    {
        this.recipient = recipient;
        this.text = text;
        this.expires = expires;
    }

    public String getRecipient()
    {
        return recipient;
    }

    public String getText()
    {
        return text;
    }

    public int getExpires()
    {
        return expires;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String toString()
    {
        return "publication to " + recipient + " (" + status + ")";
    }
}
