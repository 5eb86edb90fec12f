package com.bravirel.jbuddy.chat;

import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.Conversation;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentFactory;
import com.bravirel.jbuddy.richcontent.RichContentRegistry;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class ChatRoom extends Conversation
{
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
      closeReason = new String(chars).intern();
   }

   ChatClient client;
   ChatRoomManager manager;
   String roomId;
   String name;
   boolean online;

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
      ensureOpen();
      RichContent content = new RichContent();
      content.append(message);
      String text = RichContentFactory.getInstance().format(content);
      client.connection.invite(roomId, recipients, text);
   }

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
      switch (message.getType())
      {
         case 2:
         case 0:
            deliver(message);
            break;
      }
   }

   protected void leave()
      throws IOException
   {
      if (roomId == null)
         return;
      client.connection.leaveRoom(roomId);
      fireChanged();
   }

   protected void ensureName(String name)
      throws IOException
   {
      if ((name == null) || (name.length() == 0))
         name = manager.newRoomId();
      renameRoom(name);
   }

   protected void renameRoom(String name)
      throws IOException
   {
      client.checkConnected();
      this.name = name;
      client.connection.sendCommand(4, name);
      fireChanged();
   }

   protected void markOffline()
   {
      if (roomId == null)
      {
         return;
      }
      online = false;
      try
      {
         client.connection.disconnectRoom(roomId);
      }
      catch (IOException e)
      {
      }
   }

   void sendMessage(String from, String text)
   {
      String buddyKey = toBuddyKey(from);
      ChatMessage message = ChatMessage.create(client, 0, buddyKey, from, text);
      message.parseContent(RichContentRegistry.getInstance());
      fireMessage(message);
   }

   void join(String roomId, String roomName)
   {
      this.roomId = roomId;
      this.name = roomName;
      this.online = true;
      activate();
      fireActivated();
   }

   void close()
   {
      disconnect();
      fireClosed(closeReason);
   }

   void addBuddies(boolean online, List buddyNames)
   {
      if (online)
      {
         for (Iterator it = buddyNames.iterator(); it.hasNext(); )
         {
            String buddyName = (String) it.next();
            Buddy buddy = createParticipant(buddyName);
            buddy.setScreenName(buddyName);
            addParticipant((IBuddy) buddy);
         }
      }
      else
      {
         for (Iterator it = buddyNames.iterator(); it.hasNext(); )
         {
            String buddyName = (String) it.next();
            removeParticipant(buddyName);
         }
      }
   }

   private void deliver(IMessage message)
      throws IOException
   {
      try
      {
         if (message.getRichContent() != null)
            ((ChatMessage)message).formatContent(RichContentFactory.getInstance());
      }
      catch (Exception e)
      {
         log.error(e);
      }

      client.connection.sendMessage(roomId, message.getMessage());
   }
}
