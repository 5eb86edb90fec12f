package com.bravirel.sip.stack.event;

import com.bravirel.sip.stack.RedirectTarget;
import com.bravirel.sip.stack.Redirection;

import javax.sip.message.Response;

/** Hears how the redirection of a leg's invitation is followed. */
public class RedirectAdapter
{
    public void redirecting(Redirection redirection, Response response)
    {
    }

    /** The invitation reached a party at a target. */
    public void redirected(Redirection redirection)
    {
    }

    public void targetChanged(Redirection redirection, RedirectTarget from, RedirectTarget to)
    {
    }
}
