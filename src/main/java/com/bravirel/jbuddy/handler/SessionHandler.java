package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.MessageDescription;
import com.bravirel.core.sip.MessageRequest;
import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.SessionDescription;
import com.bravirel.core.sip.SessionState;
import com.bravirel.core.sip.SipMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sip.address.Address;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * A conversation of a client with one peer, on a session: the messages sent
 * go one after another, each once the session is established and the one
 * before it is answered; those that arrive are delivered, and the end of the
 * session ends the conversation.
 */
class SessionHandler
{
   /** what a conversation's session carries */
   static final SessionDescription TEXT = new SessionDescription("text/plain", "message");

   private final ClientBase client;
   final Session session;
   private final List pending = new ArrayList();
   private MessageRequest sending;

   SessionHandler(ClientBase client, Session session)
   {
      this.client = client;
      this.session = session;
      session.setSessionListener(new SessionListener(this, null));
      session.setMessageListener(new MessageListener(this, null));
   }

   /** Sends a message once the session is established and the message before it is answered. */
   synchronized void send(String text)
   {
      pending.add(text);
      sendNext();
   }

   private synchronized void sendNext()
   {
      if (sending == null && !pending.isEmpty() && session.getState() == SessionState.ESTABLISHED)
      {
         try
         {
            sending = session.sendMessage((String)pending.remove(0));
         }
         catch (Exception e)
         {
            client.failed(e);
         }
      }
   }

   private synchronized void answered()
   {
      sending = null;
      sendNext();
   }

   void onMessageDescriptionChanged(MessageRequest message, MessageDescription description)
   {
      client.logger.debug(message + " " + description);
   }

   void onMessageFailed(MessageRequest message, Response response)
   {
      client.failed(new IOException("the message to " + session.getPeer() + " was not delivered"
            + (response == null ? "" : ": " + response.getStatusCode() + " " + response.getReasonPhrase())));
      answered();
   }

   void onMessageDelivered(MessageRequest message)
   {
      client.logger.debug(message);
      answered();
   }

   void onStateChanged(SessionState state)
   {
      if (state == SessionState.ESTABLISHED)
      {
         sendNext();
      }
   }

   void onDescriptionChanged(SessionDescription newDescription, SessionDescription oldDescription)
   {
      client.logger.debug(session + ": " + newDescription);
   }

   void onAddressChanged(Address address, boolean replace)
   {
      client.logger.debug(session + " at " + address);
   }

   void onRequestReceived(SipMessage request)
   {
      if (request.getMethod().equals(Request.MESSAGE))
      {
         client.deliver(request);
      }
   }

   void onRequestSent(SipMessage request)
   {
      client.logger.debug(request);
   }

   void onResponseReceived(SipMessage response)
   {
      client.logger.debug(response);
   }

   /** The conversation ends; the messages kept for it are dropped and reported as not sent. */
   private void end(String reason)
   {
      client.ended(this);
      synchronized (this)
      {
         if (!pending.isEmpty())
         {
            client.failed(new IOException(pending.size() + " messages to " + session.getPeer() + " were not sent: " + reason));
         }
         pending.clear();
      }
   }

   static void notifySessionTerminated(SessionHandler handler, String reason)
   {
      handler.end(reason);
   }

   static void notifySessionFailed(SessionHandler handler, String reason)
   {
      handler.end(reason);
   }

   static void notifySessionError(SessionHandler handler, String reason)
   {
      handler.end(reason);
   }

   static void notifySessionCancelled(SessionHandler handler, String reason)
   {
      handler.end(reason);
   }

   static void notifyUpdateFailed(SessionHandler handler, String reason)
   {
      handler.client.failed(new IOException(reason));
   }
}
