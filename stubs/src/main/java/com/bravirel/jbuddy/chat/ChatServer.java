package com.bravirel.jbuddy.chat;

/*
 * Stand-in: the server of the chat protocol, which can't be had. It runs in
 * process on a loopback port and, in the frames of ChatSession, logs users in
 * and relays room joins, invitations, messages and leaves between the clients
 * connected to it.
 */

import com.bravirel.jbuddy.conference.ConferenceBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatServer implements Runnable
{
   private final ServerSocket server;
   /** the users logged in, by the key of their names */
   private final Map users = new HashMap();
   /** the rooms that have members, by id */
   private final Map rooms = new HashMap();
   private int lastRoomId;

   /** Starts a server on a free loopback port. */
   public ChatServer() throws IOException
   {
      server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
      start(this, "chat server");
   }

   public int getPort()
   {
      return server.getLocalPort();
   }

   /** Stops the server and ends the sessions of its users. */
   public synchronized void close() throws IOException
   {
      server.close();
      for (Iterator it = users.values().iterator(); it.hasNext(); )
         ((User) it.next()).socket.close();
   }

   public void run()
   {
      try
      {
         for (;;)
            start(new User(server.accept()), "chat server user");
      }
      catch (IOException e)
      {
         // closed
      }
   }

   private static void start(Runnable task, String name)
   {
      Thread thread = new Thread(task, name);
      thread.setDaemon(true);
      thread.start();
   }

   private synchronized boolean login(User user, String name)
   {
      if (users.containsKey(ConferenceBase.toKey(name)))
         return false;
      user.name = name;
      users.put(ConferenceBase.toKey(name), user);
      user.send(ChatSession.LOGIN, new String[] { name });
      return true;
   }

   private synchronized void handle(User user, int command, String[] fields)
   {
      if (command == ChatSession.JOIN)
      {
         join(user, fields[0]);
         return;
      }
      Room room = (Room) rooms.get(fields[0]);
      if (room == null || !room.members.contains(user))
         return;
      switch (command)
      {
         case ChatSession.INVITE:
            for (int i = 2; i < fields.length; i++)
            {
               User invitee = (User) users.get(ConferenceBase.toKey(fields[i]));
               if (invitee != null)
                  invitee.send(command, new String[] { room.name, room.id, user.name, fields[1] });
            }
            break;
         case ChatSession.MESSAGE:
            room.tell(user, command, new String[] { room.id, user.name, fields[1] });
            break;
         case ChatSession.LEAVE:
         case ChatSession.DISCONNECT:
            part(user, room, command == ChatSession.LEAVE);
            break;
      }
   }

   private void join(User user, String name)
   {
      Room room = null;
      for (Iterator it = rooms.values().iterator(); it.hasNext() && room == null; )
      {
         room = (Room) it.next();
         if (!room.name.equals(name))
            room = null;
      }
      if (room == null)
      {
         room = new Room(String.valueOf(++lastRoomId), name);
         rooms.put(room.id, room);
      }
      if (!room.members.contains(user))
         room.members.add(user);
      user.send(ChatSession.JOIN, new String[] { room.id, room.name });
      String[] names = new String[room.members.size() + 1];
      names[0] = room.id;
      for (int i = 1; i < names.length; i++)
         names[i] = ((User) room.members.get(i - 1)).name;
      user.send(ChatSession.BUDDIES_IN, names);
      room.tell(user, ChatSession.BUDDIES_IN, new String[] { room.id, user.name });
   }

   private void part(User user, Room room, boolean answer)
   {
      room.members.remove(user);
      if (answer)
         user.send(ChatSession.CLOSED, new String[] { room.id });
      room.tell(user, ChatSession.BUDDIES_OUT, new String[] { room.id, user.name });
      if (room.members.isEmpty())
         rooms.remove(room.id);
   }

   private synchronized void logout(User user)
   {
      if (user.name != null && users.get(ConferenceBase.toKey(user.name)) == user)
         users.remove(ConferenceBase.toKey(user.name));
      Object[] all = rooms.values().toArray();
      for (int i = 0; i < all.length; i++)
         if (((Room) all[i]).members.contains(user))
            part(user, (Room) all[i], false);
   }

   private static class Room
   {
      final String id;
      final String name;
      final List members = new ArrayList();

      Room(String id, String name)
      {
         this.id = id;
         this.name = name;
      }

      /** Sends a frame to the members but one. */
      void tell(User from, int command, String[] fields)
      {
         for (int i = 0; i < members.size(); i++)
            if (members.get(i) != from)
               ((User) members.get(i)).send(command, fields);
      }
   }

   /** The session of one connected client. */
   private class User implements Runnable
   {
      final Socket socket;
      final DataInputStream in;
      final DataOutputStream out;
      String name;

      User(Socket socket) throws IOException
      {
         this.socket = socket;
         in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
         out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      }

      public void run()
      {
         try
         {
            if (in.readUnsignedByte() == ChatSession.LOGIN && login(this, ChatSession.readFields(in)[0]))
            {
               for (;;)
               {
                  int command = in.readUnsignedByte();
                  handle(this, command, ChatSession.readFields(in));
               }
            }
         }
         catch (IOException e)
         {
            // the client went away
         }
         logout(this);
         try
         {
            socket.close();
         }
         catch (IOException e)
         {
         }
      }

      void send(int command, String[] fields)
      {
         try
         {
            ChatSession.writeFrame(out, command, fields);
         }
         catch (IOException e)
         {
            // its reader ends the session
         }
      }
   }
}
