/*
 * Holds one unit of work against the messenger's session: execute runs perform under the task's
 * lock, stores its boolean result or the thrown Exception, and wakes every thread waiting on the
 * task, while cancel sets cancelled and wakes them as well.
 */
package com.bravirel.jbuddy.chatroom;

import com.aol.acc.AccSession;

abstract class SessionTask
{
   AccSession session;
   com.bravirel.net2.Logger logger;
   AccMessenger client;

   public abstract boolean perform()
      throws Exception;

   boolean result;
   boolean cancelled;
   Exception error;

   SessionTask(AccMessenger client)
   {
      this.client = client;
      this.session = client.session;
      this.logger = client.getLogger();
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
