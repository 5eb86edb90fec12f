/*
 * Passes every received notification to the static handleNotification hook of the
 * TransactionHandler given at construction, so notifications reach the handler without it
 * extending the adapter.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.event.Notification;

class NotificationListener extends com.bravirel.core.sip.event.NotificationAdapter
{
   private final TransactionHandler owner;

   private NotificationListener(TransactionHandler owner)
   {
      this.owner = owner;
   }

   public void notificationReceived(Notification notification)
   {
      TransactionHandler.handleNotification(owner, notification);
   }

   NotificationListener(TransactionHandler owner, TransactionHandlerToken token)
   {
      this(owner);
   }
}
