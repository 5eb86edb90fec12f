/*
 * Translates session events into calls on a SessionHandler: state, description, address and
 * message events go to the owner's instance methods unchanged, while termination, failure, error,
 * cancellation and update failure go through static notify hooks with a status text built from a
 * decoded prefix. The prefixes are decoded once when the class loads, so all listener instances
 * share the same interned strings. Failure texts append the response status code and reason phrase
 * after the prefix.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.SessionDescription;
import com.bravirel.core.sip.SessionState;
import com.bravirel.core.sip.SipMessage;

import javax.sip.address.Address;
import javax.sip.message.Response;

class SessionListener extends com.bravirel.core.sip.event.SessionAdapter
{
   private final SessionHandler owner;
   /**
    * Indexed 0 for termination, 1 for both session failure and session error, 2 for cancellation
    * and 3 for update failure.
    */
   private static final String[] messages;

   static
   {
      // Status message prefixes are stored XOR-encoded with a five-value key.
      String[] encoded = { "", "", "", "" };
      messages = new String[encoded.length];
      for (int n = 0; n < encoded.length; n++)
      {
         char[] chars = encoded[n].toCharArray();
         for (int i = 0; i < chars.length; i++)
         {
            int key;
            // The key repeats every five characters, so character 7 falls in case 2 and uses 102.
            switch (i % 5)
            {
               case 0:
                  key = 36;
                  break;
               case 1:
                  key = 77;
                  break;
               case 2:
                  key = 102;
                  break;
               case 3:
                  key = 9;
                  break;
               default:
                  key = 56;
                  break;
            }
            chars[i] = (char) (chars[i] ^ key);
         }
         // Interning lets equal decoded texts share one String instance.
         messages[n] = new String(chars).intern();
      }
   }

   private SessionListener(SessionHandler owner)
   {
      this.owner = owner;
   }

   public void stateChanged(Session session, SessionState state)
   {
      owner.onStateChanged(state);
   }

   public void sessionTerminated(Session session)
   {
      SessionHandler.notifySessionTerminated(owner, messages[0]);
   }

   public void descriptionChanged(Session session, SessionDescription newDescription, SessionDescription oldDescription)
   {
      owner.onDescriptionChanged(newDescription, oldDescription);
   }

   public void addressChanged(Session session, Address address, boolean replace)
   {
      owner.onAddressChanged(address, replace);
   }

   public void requestReceived(Session session, SipMessage request)
   {
      owner.onRequestReceived(request);
   }

   public void requestSent(Session session, SipMessage request)
   {
      owner.onRequestSent(request);
   }

   public void responseReceived(Session session, SipMessage response)
   {
      owner.onResponseReceived(response);
   }

   public void sessionFailed(Session session, Response response)
   {
      // For a 486 response with reason Busy Here the text is the prefix followed by 486 Busy Here;
      // a null response throws NullPointerException.
      SessionHandler.notifySessionFailed(owner, messages[1] + response.getStatusCode() + " " + response.getReasonPhrase());
   }

   public void sessionError(Session session, String reason)
   {
      SessionHandler.notifySessionError(owner, messages[1] + reason);
   }

   public void sessionCancelled(Session session)
   {
      SessionHandler.notifySessionCancelled(owner, messages[2]);
   }

   public void updateFailed(Session session, Response response)
   {
      SessionHandler.notifyUpdateFailed(owner, messages[3] + response.getStatusCode() + " " + response.getReasonPhrase());
   }

   SessionListener(SessionHandler owner, SessionHandlerToken token)
   {
      this(owner);
   }
}
