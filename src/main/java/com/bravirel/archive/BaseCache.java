package com.bravirel.archive;

import com.bravirel.markup.Channel;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One side of a file transfer with a peer: {@link Progress} headers and the
 * bytes of each file over one socket. Once connected, the sending side sends
 * its tree in {@link #loadRoot()} and the receiving side takes one file after
 * another in {@link #createEntry()}, until the peer closes.
 */
public abstract class BaseCache {
    private final Channel channel = new Channel(CacheListener.class);
    protected CacheListener listeners = (CacheListener) channel.getDispatcher();
    /** The last header received from the peer. */
    protected Progress packet = new Progress();
    protected int position;
    protected int length;
    protected File currentFile;
    private Socket socket;
    private ByteReader in;
    private OutputStream out;
    private boolean running;

    public void addListener(CacheListener listener) {
        channel.add(listener);
    }

    public void removeListener(CacheListener listener) {
        channel.remove(listener);
    }

    public int getPosition() {
        return position;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Runs the transfer over the given socket on a daemon thread. */
    public synchronized void connect(Socket socket) throws IOException {
        this.socket = socket;
        in = new ByteReader(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
        running = true;
        Thread thread = new Thread() {
            public void run() {
                try {
                    loadRoot();
                    while (isRunning()) createEntry();
                } catch (IOException e) {
                }
                close();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void close() {
        running = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
    }

    /** Sends every file; the receiving side has nothing to send. */
    protected void loadRoot() throws IOException {
    }

    /** Receives one file; the sending side receives none. */
    protected void createEntry() throws IOException {
        close();
    }

    protected void send(Progress header) throws IOException {
        PacketWriter body = new PacketWriter();
        header.writeTo(body);
        PacketWriter frame = new PacketWriter();
        frame.writeShortLengthBytes(body.toByteArray());
        out.write(frame.toByteArray());
        out.flush();
    }

    /** Receives the peer's next header into {@link #packet}. */
    protected synchronized void reset() throws IOException {
        packet.readFrom(new ByteReader(in.readBytes()));
    }

    /** Receives count bytes of the current file into output. */
    protected void receive(OutputStream output, int count, ChecksumCalculator checksum) throws IOException {
        for (int left = count; left > 0; ) {
            byte[] data = in.readBytes(Math.min(left, 8192));
            output.write(data);
            checksum.update(data, 0, data.length);
            left -= data.length;
            position += data.length;
        }
    }

    /** Sends the current file from the position up to size. */
    protected void transfer(InputStream input, int size) throws IOException {
        byte[] buffer = new byte[8192];
        while (position < size) {
            int n = input.read(buffer, 0, Math.min(buffer.length, size - position));
            if (n < 0) throw new IOException("file ended early");
            out.write(buffer, 0, n);
            position += n;
        }
        out.flush();
    }
}
