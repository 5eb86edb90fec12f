package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.Transport;

class StateListener extends com.bravirel.core.sip.event.TransportAdapter
{
   private final ConnectionHandler owner;

   private StateListener(ConnectionHandler owner)
   {
      this.owner = owner;
   }

   public void connected(Transport session)
   {
      ConnectionHandler.notifyConnected(owner);
   }

   public void connectionFailed(Transport session, Exception ex)
   {
      ConnectionHandler.notifyConnectionFailed(owner, ex);
   }

   public void disconnected(Transport session)
   {
      ConnectionHandler.notifyDisconnected(owner);
   }

   StateListener(ConnectionHandler owner, ConnectionHandlerToken token)
   {
      this(owner);
   }
}
