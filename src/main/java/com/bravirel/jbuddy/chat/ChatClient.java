package com.bravirel.jbuddy.chat;

import com.bravirel.jbuddy.AbstractBuddyConnection;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.conference.IConference;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * The client of the chat protocol. It logs in to its server over a
 * {@link ChatSession}, and its {@link ChatRoomManager} runs the user's chat
 * rooms; what the server reports of the rooms it hands on to them.
 */
public class ChatClient extends AbstractBuddyConnection
{
   /** the client type of the chat protocol, one that no other client of IClientFactory takes */
   static final int PROTOCOL = 40;

   ChatSession connection;
   private final String password;
   private final ChatRoomManager manager = new ChatRoomManager(this);

   public ChatClient(IGateway gateway, String name, String password)
   {
      super(gateway, PROTOCOL);
      this.name = name;
      this.password = password;
   }

   /** @return the {@link ChatRoomManager} of the client's rooms */
   public Object getConferenceService()
   {
      return manager;
   }

   protected void startSession(String server, int port)
      throws IOException
   {
      Socket socket = new Socket(server, port);
      try
      {
         connection = new ChatSession(this, socket);
         connection.login(name, password);
      }
      catch (IOException e)
      {
         socket.close();
         disconnectSession(true);
         throw e;
      }
      handleStateChange(true);
   }

   protected void onDisconnected()
   {
      if (connection != null)
         connection.close();
   }

   /** Closes the rooms and goes off line when the session ends. */
   void sessionClosed()
   {
      IConference[] rooms = manager.getConferences();
      for (int i = 0; i < rooms.length; i++)
         ((ChatRoom) rooms[i]).shutdown();
      disconnectSession(true);
   }

   /** Hands a frame of the server to the manager or to the room it names. */
   void handleFrame(int command, String[] fields)
   {
      if (command == ChatSession.INVITE)
      {
         manager.createConference(fields[0], fields[1], fields[2], fields[3]);
         return;
      }
      ChatRoom room = manager.findConference(fields[0]);
      if (room == null && command == ChatSession.JOIN)
         room = joiningRoom(fields[1]);
      if (room == null)
         return;
      switch (command)
      {
         case ChatSession.JOIN:
            room.onJoin(fields[0], fields[1]);
            break;
         case ChatSession.MESSAGE:
            room.receiveMessage(fields[1], fields[2]);
            break;
         case ChatSession.BUDDIES_IN:
         case ChatSession.BUDDIES_OUT:
            room.addBuddies(command == ChatSession.BUDDIES_IN, Arrays.asList(fields).subList(1, fields.length));
            break;
         case ChatSession.CLOSED:
            room.shutdown();
            break;
      }
   }

   /** @return the room that asked to join by the name and has no id yet */
   private ChatRoom joiningRoom(String name)
   {
      IConference[] rooms = manager.getConferences();
      for (int i = 0; i < rooms.length; i++)
      {
         ChatRoom room = (ChatRoom) rooms[i];
         if (room.roomId == null && name.equals(room.name))
            return room;
      }
      return null;
   }
}
