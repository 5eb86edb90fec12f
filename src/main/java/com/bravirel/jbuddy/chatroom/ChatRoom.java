/*
 * Drives one chat room over an AccMessenger session. The public calls inherited from
 * AbstractConference reach the protected hooks here, which open, accept, close and send on
 * imSession, while ChatRoomManager routes session states back into onSessionStateChanged. Joining
 * and accepting block in awaitOnline until an Online state sets online and calls fireConnected, or
 * until an Offline state disconnects the room and wakes them with a failure. Participants are kept
 * in the inherited buddy map under their normalized name and are reported to listeners as they are
 * added, changed or removed.
 */
package com.bravirel.jbuddy.chatroom;

import com.aol.acc.AccException;
import com.aol.acc.AccImSession;
import com.aol.acc.AccParticipant;
import com.aol.acc.AccParticipantProp;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.IOException;

public class ChatRoom extends AbstractConference
{
   ChatRoomManager manager;
   AccImSession imSession;
   AccMessenger client;
   String roomName;
   /**
    * Set only when the session reports Online and cleared by leaveRoom; checkOnline reads it
    * through isOnline before an invite or a send.
    */
   boolean online;

   /**
    * A room made this way has no session until ensureName or joinRoom opens one, yet the super
    * constructor already registers it with the manager as open.
    */
   public ChatRoom(ChatRoomManager manager)
   {
      super(manager);
      this.manager = manager;
      this.client = manager.client;
   }

   /**
    * Used for a received invitation, so the room name is read from the proposed session before
    * anything is accepted.
    */
   public ChatRoom(ChatRoomManager manager, AccImSession imSession)
      throws AccException
   {
      this(manager);
      this.imSession = imSession;
      this.roomName = imSession.getChatRoomName();
   }

   public String getName()
   {
      return roomName;
   }

   public boolean isOnline()
   {
      return online;
   }

   public void decline(String reason)
      throws IOException
   {
      try
      {
         // A room that never got a session has nothing to decline, so the call returns without
         // doing anything.
         if (imSession == null)
            return;

         client.declineSession(imSession);
      }
      catch (Throwable t)
      {
         AccErrorLog.handleError(t);
      }
   }

   public void invite(String[] userNames, String message)
      throws IOException
   {
      // Throws an IOException before any invitation goes out when the room is not on line.
      checkOnline();

      try
      {
         RichContent richContent = new RichContent();
         richContent.append(message);

         RichContentSerializer serializer =
            RichContentSerializer.getInstance();

         // The message is serialized once and the same text goes to every invitee; an empty array
         // sends nothing.
         String messageStr = serializer.serialize(richContent);

         for (int i = 0; i < userNames.length; ++i)
         {
            String userName = userNames[i];
            client.inviteUser(imSession, userName, messageStr);
         }
      }
      catch (Throwable t)
      {
         AccErrorLog.handleError(t);
      }
   }

   protected void acceptSession()
      throws IOException
   {
      try
      {
         if (imSession == null)
            return;

         client.acceptSession(imSession);
      }
      catch (Throwable t)
      {
         AccErrorLog.handleError(t);
      }

      // Runs even when accepting threw, so the caller then waits until the room goes on line, goes
      // off line or the timeout passes.
      awaitOnline();
   }

   protected void ensureName(String roomName)
      throws IOException
   {
      // AbstractConference.create passes an empty string for a missing name, so this branch draws
      // a name that no open room of the manager holds at the time of the check.
      if (roomName == null || roomName.length() == 0)
      {
         roomName = manager.generateName();
      }

      joinRoom(roomName);
   }

   protected void joinRoom(String roomName)
      throws IOException
   {
      client.prepare();

      try
      {
         // If opening throws, imSession keeps its earlier value, and the wait below then depends
         // on a state change arriving for that session.
         imSession = client.openChatSession(roomName);
      }
      catch (Throwable t)
      {
         AccErrorLog.handleError(t);
      }

      awaitOnline();
   }

   protected void leaveRoom()
   {
      try
      {
         if (imSession == null)
            return;

         // Errors from closing are dropped so that online is still cleared below.
         client.closeSession(imSession);
      }
      catch (Throwable t)
      {
      }

      online = false;

   }

   protected void handleMessage(IMessage message)
      throws IOException
   {
      // Only message types 0 and 2 are sent; any other type returns without sending and without an
      // error.
      switch (message.getType())
      {
         case 0:
         case 2:
            deliverMessage(message);
            break;
         default:
            break;
      }
   }

   void reportFailure(String address, int reason,
      AccResult accResult)
      throws AccException
   {
      // Any result other than ACC_S_OK is reported as a decline by a participant built from the
      // address, with an empty reason.
      if (accResult != AccResult.ACC_S_OK)
      {
         String buddyKey = toBuddyKey(address);

         Buddy buddyEntry = new Buddy(client, buddyKey);
         buddyEntry.setAddress(address);

         fireDeclined(buddyEntry, "");
      }
   }

   void onParticipantUpdated(AccParticipant oldParticipant,
      AccParticipant newParticipant, AccParticipantProp participantProps)
      throws AccException
   {
      Buddy buddyEntry =
         (Buddy)getBuddy(newParticipant.getName());

      bindBuddy(buddyEntry, newParticipant);
      fireBuddyChanged(buddyEntry);
   }

   void addParticipant(AccParticipant participant)
      throws AccException
   {
      // createBuddy reuses the entry kept under the normalized name, so a participant listed twice
      // yields one entry; listeners get buddyChanged here, not buddyJoined.
      Buddy buddyEntry = createBuddy(participant.getName());
      bindBuddy(buddyEntry, participant);

      fireBuddyChanged(buddyEntry);
   }

   void onParticipantRemoved(AccParticipant participant,
      AccResult accParticipantResult, String displayName,
      String message)
      throws AccException
   {
      removeBuddy(participant.getName());
   }

   void onSessionStateChanged(AccSecondarySessionState state, 
      AccResult accSessionResult)
      throws AccException
   {
      // Going off line clears the participants and wakes any awaitOnline caller, which then fails,
      // before listeners get an error described from the session result.
      if (state == AccSecondarySessionState.Offline)
      {
         disconnect();
         fireError(new Exception(
            AccErrorLog.describe(accSessionResult)));
         return;
      }

      if (state == AccSecondarySessionState.Online)
      {
         roomName = imSession.getChatRoomName();

         AccParticipant[] participants = imSession.getParticipants();
         for (int i = 0; i < participants.length; ++i)
         {
            addParticipant(participants[i]);
         }

         // online is set before fireConnected wakes the waiters, so a caller returning from
         // awaitOnline already passes checkOnline.
         online = true;
         fireConnected();

         fireJoined();
      }
   }

   void onMessageReceived(IMessage message)
   {
      fireMessage(message);
   }

   private void deliverMessage(IMessage imMessage)
      throws IOException
   {
      try
      {
         RichContent richContent = imMessage.getRichContent();
         // Rich content is first written into the message through the shared serializer;
         // getMessage then supplies the text that is sent.
         if (richContent != null)
         {
            ((ChatMessage)imMessage).writeTo(RichContentSerializer.getInstance());
         }

         client.sendMessage(imSession, imMessage.getMessage(), false);
      }
      catch (Throwable t)
      {
         AccErrorLog.handleError(t);
      }

   }

   private void bindBuddy(Buddy buddyEntry,
      AccParticipant participant)
      throws AccException
   {
      // Only the address is copied from the participant; its other properties are not kept.
      buddyEntry.setAddress(participant.getName());
   }

}
