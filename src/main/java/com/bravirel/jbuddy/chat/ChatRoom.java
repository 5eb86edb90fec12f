/*
 * Runs one room of the chat protocol over its client's ChatSession. A room comes either from the
 * manager's factory and is named when it joins, or from an invitation that already holds its name
 * and id. It sends JOIN by name, and only when the server's JOIN reply reaches onJoin does it get
 * its server id and go online. Outgoing messages are written with the room id; incoming ones are
 * parsed as HTML and fired to listeners. Membership frames add or remove buddies, and shutdown
 * disconnects and fires a close with a fixed reason.
 */
package com.bravirel.jbuddy.chat;

import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class ChatRoom extends AbstractConference
{
   /**
    * Reason passed with every close event from shutdown; it is built once in the static block
    * below.
    */
   private static final String closeReason;

   static
   {
      // The close reason literal is stored XOR-encoded with a five-value key.
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 13;
               break;
            case 1:
               key = 100;
               break;
            case 2:
               key = 73;
               break;
            case 3:
               key = 91;
               break;
            default:
               key = 34;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      // Interned so that every room shares one instance.
      closeReason = new String(chars).intern();
   }

   ChatClient client;
   ChatRoomManager manager;
   /**
    * Null until the server's JOIN reply or an invitation supplies it; leaveRoom and markOffline do
    * nothing while it is null, and ChatClient matches a joining room by name only while it is
    * null.
    */
   String roomId;
   String name;
   /**
    * Set true only in onJoin and false only in markOffline.
    */
   boolean online;

   /**
    * Used for invitations, where the room knows its server id before it joins.
    */
   public ChatRoom(ChatRoomManager manager, String name, String roomId)
   {
      this(manager);
      this.name = name;
      this.roomId = roomId;
   }

   public ChatRoom(ChatRoomManager manager)
   {
      super(manager);
      this.manager = manager;
      this.client = manager.client;
   }

   public void invite(String[] recipients, String message)
      throws IOException
   {
      checkOnline();
      // The plain text is wrapped in rich content and serialized, so the invite frame carries the
      // same text form as room messages.
      RichContent content = new RichContent();
      content.append(message);
      String text = RichContentSerializer.getInstance().serialize(content);
      client.connection.invite(roomId, recipients, text);
   }

   /**
    * Declining sends nothing to the server.
    */
   public void decline(String reason)
      throws IOException
   {
   }

   public String getName()
   {
      return name;
   }

   public boolean isOnline()
   {
      return online;
   }

   protected void handleMessage(IMessage message)
      throws IOException
   {
      // Only types 0 and 2 are sent; any other type is dropped without an error.
      switch (message.getType())
      {
         case 2:
         case 0:
            deliver(message);
            break;
      }
   }

   protected void leaveRoom()
      throws IOException
   {
      // A room that never got an id from the server has nothing to leave.
      if (roomId == null)
         return;
      client.connection.leaveRoom(roomId);
      fireChanged();
   }

   protected void acceptSession()
      throws IOException
   {
      joinRoom(name);
   }

   protected void ensureName(String name)
      throws IOException
   {
      // A null or empty name is replaced by a fresh id from the manager that no current conference
      // uses.
      if ((name == null) || (name.length() == 0))
         name = manager.newRoomId();
      joinRoom(name);
   }

   protected void joinRoom(String name)
      throws IOException
   {
      client.prepare();
      // The name is stored before JOIN is sent so that ChatClient.joiningRoom can match the
      // server's reply to this room by name.
      this.name = name;
      client.connection.sendCommand(ChatSession.JOIN, name);
      fireChanged();
   }

   protected void markOffline()
   {
      if (roomId == null)
      {
         return;
      }
      online = false;
      // The room is already marked offline, so an error while telling the server is ignored.
      try
      {
         client.connection.disconnectRoom(roomId);
      }
      catch (IOException e)
      {
      }
   }

   void receiveMessage(String from, String text)
   {
      String buddyKey = toBuddyKey(from);
      ChatMessage message = ChatMessage.create(client, 0, buddyKey, from, text);
      try
      {
         // If HTML parsing fails, the error is logged and the message is still fired.
         message.parseEntry(HtmlTextParser.getInstance());
      }
      catch (Exception e)
      {
         logger.error(e);
      }
      fireMessage(message);
   }

   /**
    * Called by ChatClient when the server's JOIN reply arrives; connected is fired before joined.
    */
   void onJoin(String roomId, String roomName)
   {
      this.roomId = roomId;
      this.name = roomName;
      this.online = true;
      fireConnected();
      fireJoined();
   }

   void shutdown()
   {
      // Disconnects first, then tells listeners that the room closed.
      disconnect();
      fireClosed(closeReason);
   }

   void addBuddies(boolean online, List buddyNames)
   {
      // When online is true, one buddy is added per name with its screen name set; when false,
      // each name is removed.
      if (online)
      {
         for (Iterator it = buddyNames.iterator(); it.hasNext(); )
         {
            String buddyName = (String) it.next();
            Buddy buddy = createBuddy(buddyName);
            buddy.setScreenName(buddyName);
            addBuddy(buddy);
         }
      }
      else
      {
         for (Iterator it = buddyNames.iterator(); it.hasNext(); )
         {
            String buddyName = (String) it.next();
            removeBuddy(buddyName);
         }
      }
   }

   private void deliver(IMessage message)
      throws IOException
   {
      try
      {
         // A message with rich content is first written through the serializer; a failure is
         // logged and the message text is still sent.
         if (message.getRichContent() != null)
            ((ChatMessage)message).writeTo(RichContentSerializer.getInstance());
      }
      catch (Exception e)
      {
         logger.error(e);
      }

      client.connection.sendMessage(roomId, message.getMessage());
   }
}
