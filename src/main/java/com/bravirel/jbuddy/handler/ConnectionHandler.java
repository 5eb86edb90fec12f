/*
 * Connects a client to its transport: the constructor registers a StateListener on the transport,
 * and the static notify methods pass the connected, failed and disconnected states on to the
 * client.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.Transport;

/** Tells a client whether its transport is open. */
class ConnectionHandler
{
   private final ClientBase client;

   ConnectionHandler(ClientBase client, Transport transport)
   {
      this.client = client;
      transport.setTransportListener(new StateListener(this, null));
   }

   static void notifyConnected(ConnectionHandler handler)
   {
      handler.client.connected();
   }

   static void notifyConnectionFailed(ConnectionHandler handler, Exception ex)
   {
      // The exception reaches the client unchanged.
      handler.client.failed(ex);
   }

   static void notifyDisconnected(ConnectionHandler handler)
   {
      handler.client.disconnected();
   }
}
