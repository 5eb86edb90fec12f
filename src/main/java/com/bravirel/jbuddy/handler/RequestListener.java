/*
 * Hands each incoming request transaction to TransactionHandler.handleRequest together with its
 * owner; building one needs a TransactionHandlerToken, which is accepted but not stored.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.event.Transaction;

class RequestListener extends com.bravirel.core.sip.event.RequestAdapter
{
   private final TransactionHandler owner;

   private RequestListener(TransactionHandler owner)
   {
      this.owner = owner;
   }

   public void requestReceived(Transaction transaction)
   {
      TransactionHandler.handleRequest(owner, transaction);
   }

   RequestListener(TransactionHandler owner, TransactionHandlerToken token)
   {
      this(owner);
   }
}
