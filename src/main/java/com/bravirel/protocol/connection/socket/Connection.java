package com.bravirel.protocol.connection.socket;

import com.bravirel.net2.ConnectionConfig;
import com.bravirel.protocol.connection.socket.event.ConnectionAdapter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A direct connection to a peer, made on a thread of its own: it connects to
 * the peer's host and port, or waits for the peer on a server socket. Its
 * listener hears that it started or failed; the user of the socket finishes
 * it, with or without success, and the listener hears that too.
 */
public class Connection implements Runnable {

    /** how long a server socket waits for its peer, in milliseconds */
    static final int ACCEPT_TIMEOUT = 60000;

    private final String host;
    private final int port;
    private final ServerSocket server;
    private ConnectionAdapter listener = new ConnectionAdapter();
    private Socket socket;
    private boolean successful;
    private boolean finished;

    public Connection(String host, int port) {
        this.host = host;
        this.port = port;
        this.server = null;
    }

    public Connection(ServerSocket server) {
        this.host = null;
        this.port = server.getLocalPort();
        this.server = server;
    }

    public void setListener(ConnectionAdapter listener) {
        this.listener = listener;
    }

    public void start() {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        Socket s;
        try {
            if (server == null) {
                s = new ConnectionConfig(host, port, null).connect();
            } else {
                server.setSoTimeout(ACCEPT_TIMEOUT);
                try {
                    s = server.accept();
                } finally {
                    server.close();
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
            }
            listener.onFailed(this, e);
            return;
        }
        synchronized (this) {
            socket = s;
            if (finished) {
                close();
                return;
            }
        }
        listener.onStarted(this);
    }

    /** @return the connected socket, or null before the connection started */
    public synchronized Socket getSocket() {
        return socket;
    }

    public synchronized boolean isSuccessful() {
        return successful;
    }

    /**
     * Ends the connection: closes it and tells the listener, once. A
     * connection finished before it started opens no socket.
     */
    public void finish(boolean success) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            successful = success;
            close();
        }
        if (socket != null) {
            listener.onFinished(this);
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            } else if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // closed already
        }
    }
}
