package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.net2.BuildFlags;
import com.bravirel.net2.ConnectionConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A client's connection to its server. It signs the user in, sends messages
 * to other users and hands those it receives to the client. Each command is
 * a line of words, the names URL-encoded; a message's line ends with the
 * length of its body, which follows: "Name: value" lines, an empty line and
 * the message's data.
 */
public class Connection implements Runnable {

    static final String LOGIN = "LOGIN", OK = "OK", ERROR = "ERR", SEND = "SEND", RECEIVE = "RECV";
    static final String PING = "PING", QUIT = "QUIT";
    private static final String CRLF = "\r\n";

    private final MsnClient client;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final String address;
    private final Map conversations = new HashMap();

    /**
     * Connects to the server and signs the client's user in.
     *
     * @throws IOException when the server refuses the user
     */
    Connection(MsnClient client, String host, int port) throws IOException {
        this.client = client;
        socket = new ConnectionConfig(host, port, null).connect();
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new BufferedOutputStream(socket.getOutputStream());
        write(LOGIN + " " + BuildFlags.encode(client.getName()) + " " + BuildFlags.encode(client.getPassword()), null);
        String[] reply = readLine().split(" ");
        if (!reply[0].equals(OK)) {
            socket.close();
            throw new IOException(MsnStatusCodes.describeCode(Integer.parseInt(reply[1])));
        }
        address = BuildFlags.decodeValue(reply[1]);
        Thread reader = new Thread(this);
        reader.setDaemon(true);
        reader.start();
    }

    /** @return the user's address on the network */
    public String getAddress() {
        return address;
    }

    /** @return the conversation with the peer that the token names */
    public synchronized Conversation getConversation(String token) {
        Conversation conversation = (Conversation) conversations.get(token);
        if (conversation == null) {
            conversation = new Conversation(this);
            conversations.put(token, conversation);
        }
        return conversation;
    }

    synchronized void endConversation(String name) {
        conversations.remove(name);
    }

    String getLocalHost() {
        return socket.getLocalAddress().getHostAddress();
    }

    /** Sends the message, its fields and its data (the map's value, when set), to the user. */
    void send(String to, AttributedPropertyMap message) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Iterator i = message.entrySet().iterator(); i.hasNext();) {
            Map.Entry field = (Map.Entry) i.next();
            body.write((field.getKey() + ": " + field.getValue() + CRLF).getBytes("UTF-8"));
        }
        body.write(CRLF.getBytes("UTF-8"));
        if (message.getValue() != null) {
            body.write((byte[]) message.getValue());
        }
        write(SEND + " " + BuildFlags.encode(to) + " " + body.size(), body.toByteArray());
    }

    void ping() throws IOException {
        write(PING, null);
    }

    void close() {
        try {
            write(QUIT, null);
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private synchronized void write(String line, byte[] body) throws IOException {
        out.write((line + CRLF).getBytes("UTF-8"));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException("the server closed the connection");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    /** @return the message's fields, its data as the map's value */
    static AttributedPropertyMap parse(byte[] body) throws IOException {
        int end = 0;
        while (end + 3 < body.length && !(body[end] == '\r' && body[end + 1] == '\n' && body[end + 2] == '\r' && body[end + 3] == '\n')) {
            end++;
        }
        byte[] data = new byte[Math.max(0, body.length - end - 4)];
        System.arraycopy(body, body.length - data.length, data, 0, data.length);
        AttributedPropertyMap message = new AttributedPropertyMap(data);
        String[] fields = new String(body, 0, end, "UTF-8").split(CRLF);
        for (int i = 0; i < fields.length; i++) {
            int colon = fields[i].indexOf(": ");
            if (colon > 0) {
                message.put(fields[i].substring(0, colon), fields[i].substring(colon + 2));
            }
        }
        return message;
    }

    public void run() {
        try {
            while (true) {
                String[] line = readLine().split(" ");
                if (line[0].equals(RECEIVE)) {
                    byte[] body = new byte[Integer.parseInt(line[2])];
                    in.readFully(body);
                    client.received(BuildFlags.decodeValue(line[1]), parse(body));
                } else if (line[0].equals(ERROR)) {
                    client.refused(Integer.parseInt(line[1]), line.length > 2 ? BuildFlags.decodeValue(line[2]) : "");
                }
            }
        } catch (IOException e) {
            client.lost();
        }
    }
}
