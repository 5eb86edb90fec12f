package com.bravirel.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Creates the sockets of a connection; a subclass may route them through a proxy.
 */
public abstract class Config {
    public static boolean flag;

    public abstract Socket createSocket(String host, int port) throws IOException;

    public abstract Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException;

    public abstract Socket createSocket(InetAddress address, int port) throws IOException;
}
