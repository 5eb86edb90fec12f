package com.bravirel.archive;

import com.bravirel.archive.client.ChannelService;
import com.bravirel.markup.Channel;
import java.io.IOException;

/**
 * An account on the server: its connection with the user-info service, and
 * the {@link ConnectionListener}s told of all that happens on it.
 */
public class Config extends Endpoint implements SessionCallback {
    private final Channel listeners = new Channel(ConnectionListener.class);
    private final ConnectionListener events = (ConnectionListener) listeners.getDispatcher();
    private final SessionHandler info = new SessionHandler(this, this);
    private final ChannelService channels = new ChannelService(this);
    /** Takes the user info that arrives. */
    TrackHandler handler = new TrackHandler() {
        public void handle(Config account, TrackInfo track, boolean self) {
            events.onTrackFlag(account, track, self);
        }
    };

    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void setTrackHandler(TrackHandler handler) {
        this.handler = handler;
    }

    /** The sockets of the account's connections. */
    public com.bravirel.io.Config getOptions() {
        return getTransport();
    }

    /** The invitations the account sends and receives. */
    public ChannelService getChannelService() {
        return channels;
    }

    /** Makes the connection of chat room name on exchange, to be joined. */
    public com.bravirel.archive.client.Connection createConnection(int exchange, String name) {
        return new com.bravirel.archive.client.Connection(this, exchange, name);
    }

    /** Asks for the info of a user. */
    public void requestInfo(String name) {
        info.sendName(name);
    }

    protected void setConnected(boolean connected) {
        super.setConnected(connected);
        if (connected) events.onReady(this);
    }

    void onStatus(int status) throws IOException {
        setConnected(true);
    }

    void onIoError(IOException exception) {
        events.onError(this, exception);
    }

    void onNameMessage(NameMessage message) {
        events.onNameMessage(this, message);
    }

    void onIdNameMessage(Kind kind) {
        events.onKind(this, kind);
    }

    public void onNamedReply(String path, ReplyContext reply) {
        events.onNamedReply(this, path, reply);
    }

    public void onFileInfo(TagMap tags) {
        events.onRawData(this, tags.getString(1), 3, tags.getBytes(2));
    }

    public void onTrackData(TrackInfo track, NamedBlob data) {
        new Relay(this).dispatch(track, false);
        events.onTrackData(this, track, data);
    }

    public void onTrackDescriptors(TrackInfo track, Descriptor[] descriptors) {
        events.onTrackDescriptors(this, track, descriptors);
    }

    public void onTrackUpdate(TrackInfo track, NamedBlob data) {
        events.onTrackUpdate(this, track, data);
    }
}
