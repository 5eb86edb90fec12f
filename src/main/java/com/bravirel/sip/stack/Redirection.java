package com.bravirel.sip.stack;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.sip.header.ContactHeader;
import javax.sip.message.Response;

/** A request that was redirected, and the addresses its answer named, tried one after another. */
public class Redirection
{
    private final List targets = new ArrayList();
    private int next;

    Redirection(Response response)
    {
        for (ListIterator i = response.getHeaders(ContactHeader.NAME); i.hasNext(); )
        {
            targets.add(new RedirectTarget(((ContactHeader)i.next()).getAddress()));
        }
    }

    /** @return the address to try next, or null when none is left */
    synchronized RedirectTarget next()
    {
        return next < targets.size() ? (RedirectTarget)targets.get(next++) : null;
    }

    public String toString()
    {
        return "redirection to " + targets;
    }
}
