/*
 * Makes and tracks the ChatRoom objects of one AccMessenger: rooms come from conferenceFactory or
 * from a received invitation, and each later session state is routed to the open room whose
 * session matches. Room names are normalized by sanitizeName, which puts fallbackPrefix in front
 * of names that would otherwise be empty or start with a non-letter. generateName keeps drawing
 * names until one is not held by an open room.
 */
package com.bravirel.jbuddy.chatroom;

import com.aol.acc.AccException;
import com.aol.acc.AccImSession;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.jbuddy.richcontent.RichContent;

class ChatRoomManager extends ConferenceBase
{
   AccMessenger client;

   private static final String fallbackPrefix;

   // the stored text is XOR-encoded with a repeating five-value key
   static
   {
      char[] chars = "".toCharArray();
      for (int idx = 0; idx < chars.length; ++idx)
      {
         int key;
         switch (idx % 5)
         {
            case 0:
               key = 32;
               break;
            case 1:
               key = 81;
               break;
            case 2:
               key = 5;
               break;
            case 3:
               key = 23;
               break;
            default:
               key = 34;
               break;
         }
         chars[idx] = (char)(chars[idx] ^ key);
      }
      fallbackPrefix = new String(chars).intern();
   }

   public ChatRoomManager(AccMessenger client)
   {
      super(client);
      this.client = client;
   }

   /**
    * The new room registers itself as open in its constructor, before it has a session or a name.
    */
   public IConference conferenceFactory()
   {
      return new ChatRoom(this);
   }

   public String toId(String theName)
   {
      return ConferenceBase.toKey(theName);
   }
   
   public String sanitizeName(String theName)
   {
      StringBuffer buff = new StringBuffer(theName.length());

      // Keeps letters, lower-cased, and digits, and drops everything else; for example, "My
      // Room-2" becomes "myroom2".
      for (int idx = 0, maxidx = theName.length();
           idx < maxidx; ++idx)
      {
         char chCurr = theName.charAt(idx);

         if (Character.isLetter(chCurr))
         {
            buff.append(Character.toLowerCase(chCurr));
         }
         else if (Character.isDigit(chCurr))
         {
            buff.append(chCurr);
         }
      }

      // prefix names that are empty or don't start with a letter
      theName = buff.toString();
      // For example, "2nd room" sanitizes to "2ndroom", which starts with a digit and so gets the
      // prefix.
      if (theName.length() == 0 ||
         !Character.isLetter(theName.charAt(0)))
      {
         theName = fallbackPrefix + theName;
      }

      return theName;
   }

   /**
    * Draws names until hasConference finds no open room with that name; the name is not reserved
    * here, so it is only known to be free at the moment of the check.
    */
   synchronized String generateName()
   {
      for ( ; ; )
      {
         String nameStr = AccErrorLog.newRoomName();

         if (hasConference(nameStr))
            continue;

         return nameStr;
      }
   }

   synchronized ChatRoom findChatRoom(AccImSession imSession)
   {
      IConference[] conferences = getConferences();

      for (int i = 0; i < conferences.length; ++i)
      {
         ChatRoom chatRoom = (ChatRoom)conferences[i];
         // Sessions are compared through AccErrorLog.sameSession rather than by reference, and the
         // cast relies on every registered room being a ChatRoom; null is returned when no room
         // matches.
         if (AccErrorLog.sameSession(imSession, chatRoom.imSession))
            return chatRoom;
      }

      return null;
   }

   void onSecondarySessionState(AccImSession imSession,
      AccSecondarySessionState state, AccResult accSessionResult)
      throws AccException
   {
      // A proposal makes a new room for the invitation, already registered as open, and reports it
      // together with the inviter before anything is accepted.
      if (state == AccSecondarySessionState.ReceivedProposal)
      {
         ChatRoom chatRoom = new ChatRoom(this, imSession);
         String buddyAddress = imSession.getRemoteUserName();

         String buddyName = ConferenceBase.toKey(buddyAddress);

         Buddy buddyEntry = new Buddy(client, buddyName);
         buddyEntry.setAddress(buddyAddress);

         RichContent richContent = new RichContent();
         try
         {
            // A parse failure is ignored, so the invitation text is whatever reached richContent
            // before the failure, possibly nothing.
            HtmlTextParser.getInstance().parseStringInto(richContent,
               imSession.getInvitation());
         }
         catch (Exception e)
         {
         }

         String invitation = richContent.toString();

         fireInvitation(chatRoom, buddyEntry, invitation);
         return;
      }

      // States for a session with no matching room are dropped.
      ChatRoom chatRoom = findChatRoom(imSession);
      if (chatRoom != null)
         chatRoom.onSessionStateChanged(state, accSessionResult);
   }
}
