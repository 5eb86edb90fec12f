package com.bravirel.session;

import com.bravirel.comm.protocol.message.Codec;
import com.bravirel.comm.protocol.message.Message;
import com.bravirel.comm.protocol.message.Request;
import com.bravirel.comm.protocol.message.Response;
import com.bravirel.comm.protocol.session.model.Exchange;
import com.bravirel.comm.protocol.session.model.Frame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A channel of a {@link Session}: opened by a call of the session's signalling,
 * it sends its data through the session and receives the messages and streams
 * that the peer sends on its id.
 */
public abstract class Channel extends StreamTransfer {

    protected final Session session;
    private int id;
    private String key;
    private OutputStream output;
    private boolean connected;
    private boolean finished;
    private boolean closed;

    protected Channel(Session session) {
        this.session = session;
    }

    /** @return the channel that a peer opens under the session id: a text client */
    static Channel create(Session session, int id) {
        Channel channel = Client.create(session);
        channel.setId(id);
        return channel;
    }

    protected abstract OutputStream openOutputStream() throws IOException;

    /** Called once the channel is open at both ends. */
    protected abstract void onConnect();

    protected abstract void handlePacket(Exchange exchange) throws Exception;

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    String getKey() {
        return key;
    }

    void setKey(String key) {
        this.key = key;
    }

    public boolean isClosed() {
        return closed;
    }

    public void logout() {
        closed = true;
        session.onHandleClosed(this);
    }

    OutputStream getOutputStream() {
        return output;
    }

    void setOutputStream(OutputStream output) {
        this.output = output;
    }

    void beginTransfer() {
        finished = false;
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** Ends the stream being received; a stream that did not finish closes the channel. */
    void finish() throws IOException {
        OutputStream out = output;
        output = null;
        if (out != null) {
            out.close();
        }
        if (!finished) {
            logout();
        }
    }

    /** The first request opens the channel, a later one closes it. */
    void handleRequest(Message message, Request request, Codec codec) throws Exception {
        if (connected) {
            logout();
            return;
        }
        setKey(message.getCallId());
        connected = true;
        onConnect();
    }

    void handleResponse(Message message, Response response, Codec codec) throws Exception {
        if (response.getCode() / 100 != 2) {
            logout();
        } else if (!connected) {
            connected = true;
            onConnect();
        }
    }

    void receive(Exchange exchange) throws IOException {
        try {
            handlePacket(exchange);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    void sendAck(Frame frame) throws IOException {
        session.sendHeader(frame);
    }

    /** @return whether the channel has a link of its own to the peer; none does yet */
    boolean isDirect() {
        return false;
    }

    void sendData(Frame frame, InputStream in, long length) throws IOException {
        throw new IOException("no direct link to the peer");
    }

    public void prepare(Frame frame) throws IOException {
        session.submit(this, frame);
    }

    protected void transfer(Frame frame, InputStream in, long length) throws IOException {
        session.transfer(this, frame, in, length);
    }

    protected boolean sendChunk(Frame frame) throws IOException {
        return session.sendChunk(frame);
    }
}
