/*
 * Speaks a line-based protocol with one peer. The constructor connects through ConnectionConfig
 * and starts a daemon reader thread on run, which splits each line into a word and an argument and
 * passes it to the status or text listeners through their Channel dispatchers. Outgoing lines go
 * through the synchronized send, so lines written from different threads do not mix. The volatile
 * online flag is shared by the reader and the callers: a BYE from either end clears it, and a
 * failure met while still online is reported through lostConnection.
 */
package com.bravirel.proto.msn.activity;

import com.bravirel.markup.Channel;
import com.bravirel.net2.ConnectionConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * An activity with a peer over a direct connection to it: one line per
 * message, a word and its argument. The peer may invite (naming its
 * application's id and name), answer an invitation, send a command, or end
 * the activity.
 */
public class ActivitySession implements Runnable {

    static final String INVITE = "INVITE", ACCEPT = "ACCEPT", DECLINE = "DECLINE", COMMAND = "COMMAND", BYE = "BYE";

    private final String participant;
    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;
    private final Channel textListeners = new Channel(TextListener.class);
    private final Channel statusListeners = new Channel(StatusListener.class);
    /**
     * Set by the reader when the peer invites; until then it is 0 and the name is empty, so
     * invite() on a fresh session writes "INVITE 0 " followed by CRLF.
     */
    private int appId;
    private String appName = "";
    private volatile boolean online = true;

    /**
     * Connects to the peer listening at the host and port.
     */
    public ActivitySession(String host, int port, String participant) throws IOException {
        this.participant = participant;
        socket = new ConnectionConfig(host, port, null).connect();
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        // UTF-8 both ways, matching the reader above.
        out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        Thread reader = new Thread(this);
        reader.setDaemon(true);
        reader.start();
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getParticipant() {
        return participant;
    }

    /** @return true: this end made the connection */
    public boolean isOutgoing() {
        return true;
    }

    public boolean isOnline() {
        return online;
    }

    public void addTextListener(TextListener listener) {
        textListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    /**
     * With appId 42 and appName "Chess", this sends "INVITE 42 Chess".
     */
    public void invite() throws IOException {
        send(INVITE, appId + " " + appName);
    }

    /**
     * Also tells this end's listeners that the session is ready, as the peer's ACCEPT does in run.
     */
    public void accept() throws IOException {
        send(ACCEPT, "");
        ((StatusListener) statusListeners.getDispatcher()).ready();
    }

    /**
     * close then sends BYE as well, since the session is still online, so the peer gets DECLINE
     * followed by BYE.
     */
    public void decline() throws IOException {
        send(DECLINE, "");
        close();
    }

    public void sendCommand(String command) throws IOException {
        send(COMMAND, command);
    }

    public void close() {
        // BYE goes out only while online, so a session the peer already ended sends nothing.
        if (online) {
            try {
                send(BYE, "");
            } catch (IOException e) {
                // closing anyway
            }
        }
        // Cleared before the socket closes, so the exception this raises in the reader is not
        // reported as a lost connection.
        online = false;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private synchronized void send(String word, String argument) throws IOException {
        // Each message is one CRLF-terminated line, which readLine on the other end splits on;
        // sendCommand("move 3") writes "COMMAND move 3".
        out.write(word + " " + argument + "\r\n");
        out.flush();
    }

    public void run() {
        StatusListener status = (StatusListener) statusListeners.getDispatcher();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // Splits at the first space only: "INVITE 42 Chess Club" gives word INVITE and
                // argument "42 Chess Club", and the split below gives id 42 and name "Chess Club".
                // Lines with an unknown word are ignored.
                int space = line.indexOf(' ');
                String word = space < 0 ? line : line.substring(0, space);
                String argument = space < 0 ? "" : line.substring(space + 1);
                if (word.equals(INVITE)) {
                    String[] app = argument.split(" ", 2);
                    // A non-numeric id throws NumberFormatException, which the catch below turns
                    // into the end of the session.
                    appId = Integer.parseInt(app[0]);
                    appName = app.length > 1 ? app[1] : "";
                } else if (word.equals(ACCEPT)) {
                    status.accepted();
                    status.ready();
                } else if (word.equals(DECLINE)) {
                    status.declined();
                } else if (word.equals(COMMAND)) {
                    ((TextListener) textListeners.getDispatcher()).textReceived(argument);
                } else if (word.equals(BYE)) {
                    online = false;
                    status.canceled();
                }
            }
            if (online) {
                // A stream ending without BYE becomes an IOException, so it reaches lostConnection
                // like any other failure.
                throw new IOException("the peer closed the connection");
            }
        } catch (Exception e) {
            if (online) {
                online = false;
                status.lostConnection(e);
            }
        }
    }
}
