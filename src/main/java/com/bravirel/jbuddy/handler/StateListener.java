/*
 * Reports transport connection, connection failure and disconnection to a ConnectionHandler
 * through its static notify hooks; the transport argument is dropped, so the handler learns only
 * which event happened and, on failure, the exception.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.Transport;

class StateListener extends com.bravirel.core.sip.event.TransportAdapter
{
   private final ConnectionHandler owner;

   private StateListener(ConnectionHandler owner)
   {
      this.owner = owner;
   }

   public void connected(Transport transport)
   {
      ConnectionHandler.notifyConnected(owner);
   }

   public void connectionFailed(Transport transport, Exception ex)
   {
      ConnectionHandler.notifyConnectionFailed(owner, ex);
   }

   public void disconnected(Transport transport)
   {
      ConnectionHandler.notifyDisconnected(owner);
   }

   StateListener(ConnectionHandler owner, ConnectionHandlerToken token)
   {
      this(owner);
   }
}
