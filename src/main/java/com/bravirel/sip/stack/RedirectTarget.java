package com.bravirel.sip.stack;

import javax.sip.address.Address;
import javax.sip.address.SipURI;

/** An address a redirection names. */
public class RedirectTarget
{
    private final Address address;

    RedirectTarget(Address address)
    {
        this.address = address;
    }

    /** @return the name of the user at the address, user@host:port */
    public String getName()
    {
        SipURI uri = (SipURI)address.getURI();
        return uri.getUser() + "@" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    public String toString()
    {
        return address.toString();
    }
}
