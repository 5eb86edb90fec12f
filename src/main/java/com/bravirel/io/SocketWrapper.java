package com.bravirel.io;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Secure (TLS) sockets, set up from the JVM's default key and trust stores.
 */
public class SocketWrapper {

    public static ServerSocket createServerSocket(int port) throws IOException {
        return SSLServerSocketFactory.getDefault().createServerSocket(port);
    }

    public static Socket wrap(Socket socket) throws IOException {
        return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
                socket.getInetAddress().getHostAddress(), socket.getPort(), true);
    }
}
