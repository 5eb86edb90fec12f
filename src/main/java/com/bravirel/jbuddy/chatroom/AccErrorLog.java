package com.bravirel.jbuddy.chatroom;

import com.aol.acc.AccImSession;
import com.aol.acc.AccResult;
import com.bravirel.net2.Logger;

import java.io.IOException;
import java.util.Random;

/**
 * The helpers of the chat rooms over the SDK: failures logged, or logged and thrown on to the caller,
 * results described, room names made up and sessions compared.
 */
public class AccErrorLog
{
   private static final Random random = new Random();

   /** Logs the failure and throws it on as an IOException. */
   public static void handleError(Throwable t)
      throws IOException
   {
      log(t);

      if (t instanceof IOException)
         throw (IOException)t;

      IOException e = new IOException(t.toString());
      e.initCause(t);
      throw e;
   }

   public static void log(Throwable t)
   {
      Logger.getLogger(AccErrorLog.class).error(t);
   }

   public static String describe(AccResult result)
   {
      return String.valueOf(result);
   }

   /** @return a room name of ten random letters */
   public static String newRoomName()
   {
      char[] name = new char[10];
      for (int i = 0; i < name.length; ++i)
         name[i] = (char)('a' + random.nextInt(26));

      return new String(name);
   }

   public static boolean sameSession(AccImSession session, AccImSession other)
   {
      return session != null && session.equals(other);
   }
}
