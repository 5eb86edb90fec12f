package com.bravirel.jbuddy.msn;

/*
 * Stand-in: the server of the network of MsnClient, which can't be had. It
 * runs in process on a free loopback port and, in the commands of
 * msn.Connection, signs users in (any password, even an empty one; a LOGIN
 * it cannot read is refused), relays each message to the user it names, or
 * answers that the user is not signed in, and answers keep-alives.
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class ImServer implements Runnable {

    /** the code of a message to a user who is not signed in */
    static final int NOT_DELIVERED = 500;
    /** the code of a LOGIN the server cannot read */
    static final int REFUSED = 911;

    private final ServerSocket server;
    /** the output streams of the users signed in, by their encoded names */
    private final Map users = new HashMap();

    /** Starts a server on a free loopback port. */
    public ImServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(this);
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops taking users; those signed in keep their connections until they quit. */
    public void close() throws IOException {
        server.close();
    }

    public void run() {
        try {
            while (true) {
                final Socket socket = server.accept();
                start(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                });
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        String name = null;
        OutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = socket.getOutputStream();
            for (String line = readLine(in); line != null; line = readLine(in)) {
                String[] words = line.split(" ", -1);
                if (words[0].equals("LOGIN") && words.length != 3) {
                    write(out, "ERR " + REFUSED, null);
                } else if (words[0].equals("LOGIN")) {
                    name = words[1];
                    synchronized (users) {
                        users.put(name, out);
                    }
                    write(out, "OK " + name, null);
                } else if (words[0].equals("SEND") && name != null) {
                    byte[] body = new byte[Integer.parseInt(words[2])];
                    in.readFully(body);
                    OutputStream to;
                    synchronized (users) {
                        to = (OutputStream) users.get(words[1]);
                    }
                    if (to == null) {
                        write(out, "ERR " + NOT_DELIVERED + " " + words[1], null);
                    } else {
                        write(to, "RECV " + name + " " + body.length, body);
                    }
                } else if (words[0].equals("PING")) {
                    write(out, "PONG", null);
                } else if (words[0].equals("QUIT")) {
                    break;
                }
            }
        } catch (IOException e) {
            // the user went away
        }
        synchronized (users) {
            if (name != null && users.get(name) == out) {
                users.remove(name);
            }
        }
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private static void write(OutputStream out, String line, byte[] body) throws IOException {
        synchronized (out) {
            out.write((line + "\r\n").getBytes("UTF-8"));
            if (body != null) {
                out.write(body);
            }
            out.flush();
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
