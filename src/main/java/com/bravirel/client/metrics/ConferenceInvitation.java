package com.bravirel.client.metrics;

import com.bravirel.core.sip.Session;

/**
 * An invitation to a conference, as a session a peer offers: its description
 * names the room on the first line, then gives the invitation's text.
 */
public class ConferenceInvitation
{
    private final Session session;

    public ConferenceInvitation(Session session)
    {
        this.session = session;
    }

    public Session getSession()
    {
        return session;
    }

    /** @return the name of the inviter, user@host:port */
    public Object getSender()
    {
        return session.getPeer();
    }

    public String getRoom()
    {
        String text = session.getDescription().getText();
        return text.indexOf('\n') < 0 ? text : text.substring(0, text.indexOf('\n'));
    }
}
