package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.Config;
import com.bravirel.archive.client.Channel;
import com.bravirel.archive.request.ConnectRequest;
import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.jbuddy.IGateway;
import java.io.IOException;

/**
 * The client of the framed protocol: its account session on the server and
 * the chat rooms of that session. It logs on when it connects; the
 * invitations that peers send go to its conference service.
 */
public class Host extends ClientConnection {
    private Config session;
    private ConferenceService conferences;

    public Host(IGateway gateway, int protocol, String name) {
        super(gateway, protocol);
        this.name = name;
    }

    /** Opens the account session; the server's redirect brings the login cookie. */
    public synchronized boolean connect(String host, int port) throws IOException {
        Config account = new Config();
        account.getChannelService().addListener(new com.bravirel.archive.client.ChannelListener() {
            public void channelOpened(Channel channel) {
                try {
                    ((ConferenceService) getConferenceService()).onIncomingChannel(channel);
                } catch (IOException e) {
                    channel.close();
                }
            }

            public void channelReady(Channel channel) {
            }
        });
        account.connect(new ConnectRequest(host, port, null));
        account.awaitReady();
        session = account;
        handleStateChange(true);
        return super.connect(host, port);
    }

    /** @return the account session, null until the client connected */
    public synchronized Config getSession() {
        return session;
    }

    /** Throws unless the account session is connected. */
    public synchronized void prepare() throws IOException {
        if (session == null || !session.isConnected()) {
            throw new IOException(name + " is not connected");
        }
    }

    public synchronized Object getConferenceService() {
        if (conferences == null) conferences = new ConferenceService(this);
        return conferences;
    }
}
