package com.bravirel.sip.stack.event;

import com.bravirel.sip.stack.Redirection;
import com.bravirel.sip.stack.Redirector;

/** Hears of the redirections a redirector follows. */
public class RedirectorAdapter
{
    public void redirectionCreated(Redirector redirector, Redirection redirection)
    {
    }
}
