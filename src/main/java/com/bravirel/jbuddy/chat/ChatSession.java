package com.bravirel.jbuddy.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * The session of a chat client with its server over one socket. Each way a
 * frame is a command number and a list of text fields; a thread reads the
 * server's frames and hands them to the client.
 */
class ChatSession implements Runnable
{
   /** the commands; JOIN is the 4 the rooms send to join or create a room by name */
   static final int LOGIN = 1, INVITE = 2, MESSAGE = 3, JOIN = 4, LEAVE = 5, DISCONNECT = 6,
      BUDDIES_IN = 7, BUDDIES_OUT = 8, CLOSED = 9;
   /** how long the server may take to answer the login, in milliseconds */
   static final int LOGIN_TIMEOUT = 30000;

   private final ChatClient client;
   private final Socket socket;
   private final DataInputStream in;
   private final DataOutputStream out;

   ChatSession(ChatClient client, Socket socket) throws IOException
   {
      this.client = client;
      this.socket = socket;
      in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
   }

   /**
    * Logs in and waits for the server's answer, then starts reading.
    *
    * @throws IOException if the server refuses or does not answer in time
    */
   void login(String name, String password) throws IOException
   {
      socket.setSoTimeout(LOGIN_TIMEOUT);
      writeFrame(out, LOGIN, new String[] { name, password });
      try
      {
         if (in.readUnsignedByte() != LOGIN)
            throw new IOException("unexpected answer to the login of " + name);
         readFields(in);
      }
      catch (EOFException e)
      {
         throw new IOException("the server refused the login of " + name);
      }
      socket.setSoTimeout(0);
      Thread reader = new Thread(this, "chat session " + name);
      reader.setDaemon(true);
      reader.start();
   }

   void invite(String roomId, String[] users, String text) throws IOException
   {
      String[] fields = new String[users.length + 2];
      fields[0] = roomId;
      fields[1] = text;
      System.arraycopy(users, 0, fields, 2, users.length);
      writeFrame(out, INVITE, fields);
   }

   void sendCommand(int command, String name) throws IOException
   {
      writeFrame(out, command, new String[] { name });
   }

   /** Leaves a room; the server answers that the room is closed. */
   void leaveRoom(String roomId) throws IOException
   {
      writeFrame(out, LEAVE, new String[] { roomId });
   }

   /** Drops out of a room with no answer. */
   void disconnectRoom(String roomId) throws IOException
   {
      writeFrame(out, DISCONNECT, new String[] { roomId });
   }

   void sendMessage(String roomId, String text) throws IOException
   {
      writeFrame(out, MESSAGE, new String[] { roomId, text });
   }

   void close()
   {
      try
      {
         socket.close();
      }
      catch (IOException e)
      {
      }
   }

   public void run()
   {
      try
      {
         for (;;)
         {
            int command = in.readUnsignedByte();
            client.handleFrame(command, readFields(in));
         }
      }
      catch (IOException e)
      {
         // the server or this side closed the socket
      }
      close();
      client.sessionClosed();
   }

   static void writeFrame(DataOutputStream out, int command, String[] fields) throws IOException
   {
      synchronized (out)
      {
         out.writeByte(command);
         out.writeShort(fields.length);
         for (int i = 0; i < fields.length; i++)
            out.writeUTF(fields[i]);
         out.flush();
      }
   }

   /** @return the fields of a frame whose command is read */
   static String[] readFields(DataInputStream in) throws IOException
   {
      String[] fields = new String[in.readUnsignedShort()];
      for (int i = 0; i < fields.length; i++)
         fields[i] = in.readUTF();
      return fields;
   }
}
