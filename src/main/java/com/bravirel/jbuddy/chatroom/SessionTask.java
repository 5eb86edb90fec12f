package com.bravirel.jbuddy.chatroom;

import com.aol.acc.AccSession;

abstract class SessionTask
{
   AccSession imSession;
   com.bravirel.net2.Logger sessionContext;
   AccMessenger client;

   public abstract boolean perform()
      throws Exception;

   boolean result;
   boolean cancelled;
   Exception error;

   SessionTask(AccMessenger client)
   {
      this.client = client;
      this.imSession = client.session;
      this.sessionContext = client.getLogger();
   }

   synchronized void execute()
   {
      try
      {
         result = perform();
      }
      catch (Exception e)
      {
         error = e;
      }

      notifyAll();
   }


   synchronized void cancel()
   {
      cancelled = true;

      notifyAll();
   }

}
