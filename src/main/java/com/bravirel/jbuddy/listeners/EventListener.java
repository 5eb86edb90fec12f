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
     * @param event the source of the redirection.
     * @param superior the redirection to propagate.
     */
    public void redirectionCreated(Redirector event, Redirection superior) {
        Subscription.onRedirection(owner, superior);
    }
}
