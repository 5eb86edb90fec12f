package com.bravirel.archive;

import com.bravirel.io.Config;
import com.bravirel.markup.Channel;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A session over a direct socket to a peer. Both ends greet each other with
 * the session type and id; then a subclass drives the session in
 * {@link #download()}, while this class answers the peer's requests: it
 * serves the files the peer asks for.
 */
public class SessionState {
    private final Channel events = new Channel(SessionStateListener.class);
    protected SessionStateListener listener = (SessionStateListener) events.getDispatcher();

    private final int type;
    private final boolean initiator;
    private int id;
    private Config settings;
    private MessageHandler handler;
    private Socket socket;
    private ByteReader in;
    private OutputStream out;
    private boolean finished;
    private int blockSize = 1024;
    private File served;

    public SessionState(int type, boolean initiator) {
        this.type = type;
        this.initiator = initiator;
    }

    public void addListener(SessionStateListener l) {
        events.add(l);
    }

    public void removeListener(SessionStateListener l) {
        events.remove(l);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSettings(Config settings) {
        this.settings = settings;
    }

    /** Sets the handler of a transfer's download: it hears the session's events too. */
    public void setHandler(MessageHandler handler) {
        if (this.handler != null) events.remove(this.handler);
        this.handler = handler;
        events.add(handler);
    }

    public boolean isInitiator() {
        return initiator;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    /** Connects to the peer through the settings' sockets, then runs as {@link #attach(Socket)}. */
    public void connect(String host, int port) throws IOException {
        attach(settings.createSocket(host, port));
    }

    /**
     * Runs the session over the given socket: greets the peer, then drives
     * the session on a daemon thread.
     */
    public void attach(Socket socket) throws IOException {
        this.socket = socket;
        in = new ByteReader(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
        initialize();
        Thread thread = new Thread() {
            public void run() {
                try {
                    download();
                    synchronized (SessionState.this) {
                        finished = true;
                    }
                } catch (IOException e) {
                }
                close();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    protected void initialize() throws IOException {
        PacketWriter hello = new PacketWriter();
        hello.writeShort(type);
        hello.writeInt(id);
        write(hello.toByteArray());
        if (in.readShort() != type) throw new IOException("session type");
        in.readInt();
    }

    /** Drives the session; by default it answers the peer until the peer closes. */
    protected void download() throws IOException {
        while (true) handleBlock(receive());
    }

    protected void receiveInit() throws IOException {
        InitBlock init = (InitBlock) receive();
    }

    public void send(Block block) throws IOException {
        write(block.toBytes());
    }

    private void write(byte[] data) throws IOException {
        synchronized (out) {
            out.write(data);
            out.flush();
        }
    }

    public Block receive() throws IOException {
        Block block = Block.readBlock(in);
        if (block instanceof DataBlock && handler != null) handler.received(((DataBlock) block).data.length);
        return block;
    }

    /** Answers the peer's requests; other blocks go to {@link #dispatch(Block)}. */
    protected void handleBlock(Block block) throws IOException {
        switch (block.getType()) {
            case 2:
                blockSize = ((WriteRequest) block).blockSize;
                StatusResponse status = new StatusResponse();
                status.status = 1;
                send(status);
                break;
            case 4:
                ReadRequest read = (ReadRequest) block;
                served = new File(read.name);
                if (!served.isFile()) throw new IOException("no file " + read.name);
                InfoResponse info = new InfoResponse();
                info.path = served.getPath();
                info.size = (int) served.length();
                send(info);
                break;
            case 7:
                sendFile(((StartRequest) block).offset);
                break;
            default:
                dispatch(block);
        }
    }

    private void sendFile(int offset) throws IOException {
        InputStream file = new FileInputStream(served);
        try {
            file.skip(offset);
            byte[] buffer = new byte[Math.max(1, blockSize)];
            for (int n; (n = file.read(buffer)) > 0; ) {
                DataBlock data = new DataBlock();
                data.data = new byte[n];
                System.arraycopy(buffer, 0, data.data, 0, n);
                send(data);
            }
        } finally {
            file.close();
        }
    }

    protected void dispatch(Block block) throws IOException {
    }

    public synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
    }
}
