package com.bravirel.sip.stack;

import com.bravirel.core.sip.Session;

/** One party of a conference's leg: its name, user@host:port, and whether it is this end. */
public class CallLeg
{
    final Session session;
    private final String name;
    private final boolean local;

    CallLeg(Session session, String name, boolean local)
    {
        this.session = session;
        this.name = name;
        this.local = local;
    }

    public String getName()
    {
        return name;
    }

    public boolean isLocal()
    {
        return local;
    }

    public String toString()
    {
        return name;
    }
}
