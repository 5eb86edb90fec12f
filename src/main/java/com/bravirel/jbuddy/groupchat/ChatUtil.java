package com.bravirel.jbuddy.groupchat;

import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.jbuddy.richcontent.RichContent;

import java.io.IOException;
import java.util.Iterator;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.XHTMLManager;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * A client of protocol 50 on an XMPP server: the user, named by a bare
 * address (user@domain), signs in over a Smack connection; its multi-user
 * chat rooms come from its {@link Account}. Message events of a buddy reach
 * the gateway as the event {@link #MESSAGE}, with a {@link ChatMessage} of
 * the event's type from that buddy.
 */
public class ChatUtil extends ClientConnection {

    public static final String MESSAGE = "message";

    public static int flag;

    private final String password;
    private final Account account;
    private XMPPConnection connection;

    public ChatUtil(IGateway gateway, String name, String password) {
        super(gateway, 50);
        this.name = name;
        this.password = password;
        this.account = new Account(this);
    }

    /** @return the connection to the server, while the client is connected */
    public XMPPConnection getConnection() {
        return connection;
    }

    /** @return the resource the server bound the session to */
    public String getResourceName() {
        return connection == null ? null : StringUtils.parseResource(connection.getUser());
    }

    /** @return the nickname in rooms: the one set, else the user part of the name */
    public String getNickname() {
        return nickName.length() > 0 ? nickName : StringUtils.parseName(name);
    }

    /** Connects to the server at host and port and signs the user in to the domain of its name. */
    public synchronized boolean connect(String host, int port) throws IOException {
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, StringUtils.parseServer(name));
        config.setTLSEnabled(isSecure());
        try {
            connection = new XMPPConnection(config);
            connection.login(StringUtils.parseName(name), password);
        } catch (XMPPException e) {
            if (connection != null) {
                connection.close();
                connection = null;
            }
            rethrow(e);
        }
        MultiUserChat.addInvitationListener(connection, account);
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

    public Object getConferenceService() {
        return account;
    }

    /** Tells the gateway of a message of the type from a buddy. */
    public void fireEvent(int type, String from, String body) {
        fireEvent(MESSAGE, ChatMessage.create(this, type, from, body));
    }

    public static void rethrow(XMPPException e) throws IOException {
        throw new IOException(e.getMessage(), e);
    }

    /** @return the rich content of the first XHTML body of the message, or null when it has none */
    public static RichContent getRichContent(Message message) {
        Iterator bodies = XHTMLManager.getBodies(message);
        if (bodies == null || !bodies.hasNext()) {
            return null;
        }
        try {
            return HtmlTextParser.getInstance().parseString((String) bodies.next());
        } catch (IOException e) {
            return null;
        }
    }
}
