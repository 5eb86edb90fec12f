package com.bravirel.markup;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts one connection on a server socket and serves it, usually on a
 * {@link DaemonThread}.
 */
public abstract class Worker {
    private ServerSocket server;
    private boolean secure;

    protected Worker() {
    }

    /**
     * Sets the server socket to accept on, and whether it is a secure one.
     */
    public void listen(ServerSocket server, boolean secure) {
        this.server = server;
        this.secure = secure;
    }

    protected abstract void serve(Socket socket, boolean secure);

    protected void onFailure(IOException e, boolean secure) {
    }

    public static void process(Worker worker) {
        try {
            worker.serve(worker.server.accept(), worker.secure);
        } catch (IOException e) {
            worker.onFailure(e, worker.secure);
        }
    }
}
