/*
 * Opens the outbound socket for a connection, bound to the given local address and port, either
 * directly or through a supplied Config factory.
 */
package com.bravirel.net2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import com.bravirel.io.Config;

class SocketConnector2 extends SocketConnector {
  private final ConnectionConfig context;
  private final Config socketProvider;
  private final String host;
  private final int port;
  private final InetAddress localAddress;
  private final int localPort;

  SocketConnector2(
      ConnectionConfig context,
      Config factory,
      String host,
      int port,
      InetAddress localAddress,
      int localPort) {
    super(context);
    this.context = context;
    this.socketProvider = factory;
    this.host = host;
    this.port = port;
    this.localAddress = localAddress;
    this.localPort = localPort;
  }

  @Override
  Socket createSocket() throws IOException {
    // With no factory and BuildFlags.bypass unset, a plain Socket connects directly.
    if (!BuildFlags.bypass && socketProvider == null) {
      return new Socket(host, port, localAddress, localPort);
    }
    // Passes the same four arguments to the factory.
    return socketProvider.createSocket(host, port, localAddress, localPort);
  }
}
