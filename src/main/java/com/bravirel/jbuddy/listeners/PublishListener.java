package com.bravirel.jbuddy.listeners;

import com.bravirel.sip.stack.event.PublishAdapter;
import com.bravirel.sip.stack.event.PublishNotice;
import com.bravirel.sip.stack.event.PublishRequest;

class PublishListener
    extends PublishAdapter {
    
    private final Subscription owner;

    PublishListener(Subscription owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * @param request the request to process.
     */
    public void publishReceived(PublishRequest request) {    
        Subscription.onPublishReceived(owner, request);
    }
    
    /**
     * @param request the request.
     */
    public void publishRefreshed(PublishRequest request) {
        Subscription.onPublishRefreshed(owner, request);
    }
    
    /**
     * @param request the request.
     */
    public void publishRemoved(PublishRequest request) {
        Subscription.onPublishRemoved(owner, request);
    }
    
    /**
     * @param notice the notice.
     */
    public void publishSending(PublishNotice notice) {
        Subscription.onPublishSending(owner, notice);
    }

    /**
     * @param notice the received notice.
     */    
    public void publishResponse(PublishNotice notice) {
        Subscription.onPublishResponse(owner, notice);
    }
    
    /**
     * @param notice the received notice.
     */  
    public void publishError(PublishNotice notice) {
        Subscription.onPublishError(owner, notice);
    }
}
