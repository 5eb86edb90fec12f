package com.bravirel.sip.stack;

import com.bravirel.sip.stack.event.RedirectorAdapter;

import javax.sip.message.Response;

/** Sends requests out of any dialog and follows their redirections, telling its listener of each. */
public class Redirector
{
    private RedirectorAdapter listener = new RedirectorAdapter();

    public void setRedirectorListener(RedirectorAdapter listener)
    {
        this.listener = listener;
    }

    /** @return the redirection a 3xx answer makes, once the listener heard of it */
    Redirection redirected(Response response)
    {
        Redirection redirection = new Redirection(response);
        listener.redirectionCreated(this, redirection);
        return redirection;
    }
}
