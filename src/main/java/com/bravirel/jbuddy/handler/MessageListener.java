/*
 * Relays status changes, failures and completions of sent message requests to a SessionHandler,
 * one callback per event, so the handler sees the new description, the failing response or the
 * delivery.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.MessageDescription;
import com.bravirel.core.sip.MessageRequest;
import com.bravirel.core.sip.SipRequest;

import javax.sip.message.Response;

class MessageListener extends com.bravirel.core.sip.event.MessageAdapter
{
   private final SessionHandler owner;

   private MessageListener(SessionHandler owner)
   {
      this.owner = owner;
   }

   /**
    * Only the new description is forwarded, and the cast throws ClassCastException if the request
    * is not a MessageRequest.
    */
   public void statusChanged(SipRequest message, MessageDescription oldDescription, MessageDescription newDescription)
   {
      owner.onMessageDescriptionChanged((MessageRequest)message, newDescription);
   }

   public void requestFailed(SipRequest message, Response response)
   {
      owner.onMessageFailed((MessageRequest)message, response);
   }

   public void requestCompleted(SipRequest message)
   {
      owner.onMessageDelivered((MessageRequest)message);
   }

   MessageListener(SessionHandler owner, SessionHandlerToken token)
   {
      this(owner);
   }
}
