/*
 * Makes plain TCP sockets for Config. Each overload connects inside the Socket constructor, so an
 * unreachable host throws IOException here.
 */
package com.bravirel.transport;

import com.bravirel.io.Config;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Plain, direct sockets.
 */
public class DefaultConfig extends Config {

    public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    /**
     * Binds the local end to the given address and port first; port 0 lets the system pick a free
     * one.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return new Socket(host, port, localAddress, localPort);
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        return new Socket(address, port);
    }
}
