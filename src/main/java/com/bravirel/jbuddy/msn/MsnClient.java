package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.IMsnClient;
import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.net2.Logger;
import com.bravirel.proto.msn.activity.ActivitySession;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A client of protocol 30. It signs in to its server, carries file
 * invitations between its user and peers, and opens activities with them.
 * A file a peer offers reaches the gateway as the event
 * {@link #FILE_INVITATION}, with the {@link MsnFileSession} as its data.
 */
public class MsnClient extends ClientConnection implements IMsnClient {

    public static final String FILE_INVITATION = "fileInvitation";

    static boolean branchFlag;

    private final String password;
    private final Logger logger = Logger.getLogger(MsnClient.class);
    private final Map invitations = new HashMap();
    private Connection connection;
    private MsnActivityServiceImpl activityService;

    public MsnClient(IGateway gateway, String name, String password) {
        super(gateway, 30);
        this.name = name;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public Logger getLogger() {
        return logger;
    }

    /** @return the connection to the server, while the client is connected */
    public Connection getConnection() {
        return connection;
    }

    /** Connects to the server and signs the user in. */
    public synchronized boolean connect(String host, int port) throws IOException {
        connection = new Connection(this, host, port);
        super.connect(host, port);
        handleStateChange(true);
        return true;
    }

    protected synchronized void disconnectSession(boolean remote) {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        super.disconnectSession(remote);
    }

    public void sendKeepAlive() {
        Connection c = connection;
        try {
            if (c != null) {
                c.ping();
            }
        } catch (IOException e) {
            errorHandler.handleException(e);
        }
    }

    public void endConversation(String name) {
        connection.endConversation(name);
    }

    /** @return the client's activities */
    public synchronized IMsnActivityService getActivityService() {
        if (activityService == null) {
            activityService = new MsnActivityServiceImpl(this);
        }
        return activityService;
    }

    public IMsnActivitySession createActivitySession(String machine, int port, String name) throws IOException {
        return new MsnActivitySessionImpl(this, new ActivitySession(machine, port, name));
    }

    String getLocalHost() {
        return connection.getLocalHost();
    }

    synchronized void register(Settings invitation) {
        invitations.put(invitation.getKey(), invitation);
    }

    synchronized void unregister(Settings invitation) {
        invitations.remove(invitation.getKey());
    }

    void send(String to, AttributedPropertyMap message) throws IOException {
        connection.send(to, message);
    }

    /** Takes a message from a peer: a file invitation, or an answer to one. */
    void received(String from, AttributedPropertyMap message) {
        String type = message.getString(Settings.TYPE);
        if (type.equals(Settings.INVITE)) {
            Settings invitation = new Settings(this, from, message);
            register(invitation);
            try {
                fireEvent(FILE_INVITATION, new MsnFileSession(this, invitation));
            } catch (IOException e) {
                errorHandler.handleException(e);
            }
            return;
        }
        Settings invitation;
        synchronized (this) {
            invitation = (Settings) invitations.get(from + " " + message.getString(Settings.COOKIE));
        }
        if (invitation != null) {
            invitation.received(message);
        } else {
            logger.trace("unexpected message from " + from + ": " + message);
        }
    }

    /** The server refused a command, for the user named if any. */
    void refused(int code, String user) {
        errorHandler.handleException(new IOException(MsnStatusCodes.describeCode(code) + " " + user));
    }

    /** The server ended the connection. */
    void lost() {
        disconnectSession(true);
    }
}
