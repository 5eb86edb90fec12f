package com.bravirel.jbuddy.listeners;

import com.bravirel.sip.stack.Redirection;
import com.bravirel.sip.stack.Redirector;
import com.bravirel.sip.stack.event.RedirectorAdapter;

/**
 * EventListener forwards redirections to the owning subscription.
 */
class EventListener
    extends RedirectorAdapter {
    
    private final Subscription owner;

    EventListener(Subscription owner) {
        super();
        this.owner = owner;
    }

    /**
     * @param redirector the source of the redirection.
     * @param redirection the redirection to propagate.
     */
    public void redirectionCreated(Redirector redirector, Redirection redirection) {
        Subscription.onRedirection(owner, redirection);
    }
}
