/*
 * Relays publication-expiry callbacks from the SIP stack's timeout adapter to the Subscription
 * that created this listener.
 */
package com.bravirel.jbuddy.listeners;

import com.bravirel.sip.stack.event.PublishTimeout;
import com.bravirel.sip.stack.event.TimeoutAdapter;

class TimeoutListener
    extends TimeoutAdapter {
    
    private final Subscription owner;

    TimeoutListener(Subscription owner) {
        super();
        this.owner = owner;
    }
 
    /**
     * @param timeout the publishment expiration.
     */
    public void publishExpired(PublishTimeout timeout) {
        // The handler is static, so the owning subscription is passed in along with the timeout.
        Subscription.onPublishExpired(owner, timeout);
    }
}
