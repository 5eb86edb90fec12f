package com.bravirel.jbuddy.listeners;

import com.bravirel.sip.stack.event.NotifyAdapter;
import com.bravirel.sip.stack.event.NotifyEvent;

/**
 * NotifyListener forwards notifications to the owning subscription.
 */
class NotifyListener
    extends NotifyAdapter {
    
    private final Subscription owner;

    NotifyListener(Subscription owner) {
        super();
        this.owner = owner;
    }
 
    /**
     * @param notification the notification to be handled.
     */
    public void notifyReceived(NotifyEvent notification) {
        Subscription.onNotify(owner, notification);
    }
}
