package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.SipRequest;
import com.bravirel.core.sip.Transport;
import com.bravirel.core.sip.event.Notification;
import com.bravirel.core.sip.event.RequestTransaction;
import com.bravirel.core.sip.event.ResponseTransaction;
import com.bravirel.core.sip.event.Transaction;

import java.io.IOException;

import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Answers the requests that reach a client: an offer of a conversation opens
 * it, a message outside the conversations is delivered, a notification is
 * handed to the gateway, and what the client does not know is refused. It
 * follows the transactions of the transport and reports a request that had no
 * answer.
 */
class TransactionHandler
{
   private final ClientBase client;

   TransactionHandler(ClientBase client, Transport transport)
   {
      this.client = client;
      transport.setRequestListener(new RequestListener(this, null));
      transport.setNotificationListener(new NotificationListener(this, null));
      transport.setTransactionListener(new TransactionListener(this, null));
      transport.setDialogListener(new DialogListener(this, null));
   }

   static void handleRequest(TransactionHandler handler, Transaction transaction)
   {
      SipRequest request = transaction.getRequest();
      try
      {
         if (request.getMethod().equals(Request.INVITE))
         {
            handler.client.conversationOffered(request);
         }
         else if (request.getMethod().equals(Request.MESSAGE))
         {
            request.respond(Response.OK);
            handler.client.deliver(request);
         }
         else
         {
            request.respond(Response.NOT_IMPLEMENTED);
         }
      }
      catch (Exception e)
      {
         handler.client.failed(e);
      }
   }

   static void handleNotification(TransactionHandler handler, Notification notification)
   {
      handler.client.notified(notification.getRequest());
   }

   /** Answers a request within a conversation; the conversation reads it. */
   static void handleDialogRequest(TransactionHandler handler, SipRequest request)
   {
      try
      {
         request.respond(Response.OK);
      }
      catch (Exception e)
      {
         handler.client.failed(e);
      }
   }

   static void handleRequestCreated(TransactionHandler handler, RequestTransaction request)
   {
      handler.client.logger.debug(request);
   }

   static void handleRequestCompleted(TransactionHandler handler, RequestTransaction request)
   {
      handler.client.logger.debug(request);
   }

   static void handleRequestTimedOut(TransactionHandler handler, RequestTransaction request)
   {
      handler.client.failed(new IOException("no answer to " + request));
   }

   static void handleResponseCreated(TransactionHandler handler, ResponseTransaction response)
   {
      handler.client.logger.debug(response);
   }

   static void handleResponseCompleted(TransactionHandler handler, ResponseTransaction response)
   {
      handler.client.logger.debug(response);
   }

   static void handleResponseTimedOut(TransactionHandler handler, ResponseTransaction response)
   {
      handler.client.failed(new IOException("the answer to " + response + " was not acknowledged"));
   }
}
