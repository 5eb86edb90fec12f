/*
 * Moves one file between two ends of a Connection on a thread of its own. The two configure calls
 * can come in either order; each goes through the synchronized startWhenReady, which starts run
 * once both the connection and the info are present. run chooses sending or receiving by the
 * info's SENDING flag and moves the bytes through copy, which keeps progress and size in volatile
 * fields for other threads to read. Listeners hear transferStarted and then transferEnded or
 * connectionLost, all on the transfer thread, and the connection is finished with the outcome.
 */
package com.bravirel.protocol.transfer.file;

import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.proto.transfer.event.TransferAdapter;
import com.bravirel.protocol.connection.socket.Connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends or receives one file over a direct connection. The sender opens with
 * the transfer's id and the file's length, then the bytes; the receiver
 * checks the id, saves the bytes in its directory under the file's name and
 * confirms with one byte. It starts once it has both its connection and the
 * connection's info, which says which end it is.
 */
public class FileTransfer implements Runnable {

    /** the key of the info that says whether this end sends */
    public static final String SENDING = "Sending";
    /** the key under which a lost connection's event carries the exception */
    public static final String EXCEPTION = "Exception";

    /**
     * Sent first by the sender; the receiver drops a transfer whose id differs.
     */
    private final int transferId;
    private final String fileName;
    private TransferAdapter listener = new TransferAdapter();
    /**
     * Read once when run starts, so setSaveDirectory takes effect only if called before both
     * configure calls are made.
     */
    private File directory = new File(System.getProperty("user.dir"));
    private Connection connection;
    private AttributedPropertyMap info;
    private boolean started;
    /**
     * Volatile because the getters read these from other threads while copy updates them.
     */
    private volatile File currentFile;
    private volatile long progress;
    private volatile long size;

    public FileTransfer(int transferId, String fileName) {
        this.transferId = transferId;
        this.fileName = fileName;
    }

    public void setListener(TransferAdapter listener) {
        this.listener = listener;
    }

    public void setSaveDirectory(File directory) {
        this.directory = directory;
    }

    /**
     * @throws IOException when the connection has not started
     */
    public void configure(Connection connection) throws IOException {
        // run uses the socket without a null check, so an unstarted connection is refused here.
        if (connection.getSocket() == null) {
            throw new IOException("the connection has not started");
        }
        this.connection = connection;
        startWhenReady();
    }

    public void configure(AttributedPropertyMap info) {
        this.info = info;
        startWhenReady();
    }

    private synchronized void startWhenReady() {
        // The started flag keeps a repeated configure from starting a second thread.
        if (!started && connection != null && info != null) {
            started = true;
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public long getCurrentFileProgress() {
        return progress;
    }

    public long getCurrentFileSize() {
        return size;
    }

    public boolean isConnected() {
        return connection != null && connection.getSocket() != null && !connection.getSocket().isClosed();
    }

    /** Ends the transfer and its connection. */
    public void close() {
        if (connection != null) {
            // Closing the socket makes a blocked read or write in run throw IOException, which is
            // then reported as connectionLost; finish takes effect only once, so run's own
            // finish(false) adds nothing.
            connection.finish(false);
        }
    }

    public void run() {
        AttributedPropertyMap event = new AttributedPropertyMap(this);
        // Only the last path element is kept, so "docs/a.txt" is read or saved as a.txt in the
        // directory on either end.
        currentFile = new File(directory, new File(fileName).getName());
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getSocket().getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(connection.getSocket().getOutputStream()));
            listener.transferStarted(event);
            if (info.getBoolean(SENDING)) {
                // length() gives 0 for a missing file, and the FileInputStream below then throws
                // FileNotFoundException, which ends up in connectionLost.
                size = currentFile.length();
                out.writeInt(transferId);
                // The header is a 4-byte id and an 8-byte length, both big-endian as
                // DataOutputStream writes them.
                out.writeLong(size);
                InputStream file = new FileInputStream(currentFile);
                try {
                    copy(file, out);
                } finally {
                    file.close();
                }
                out.flush();
                // The receiver answers with a single zero byte; end of stream (-1) or any other
                // value fails the transfer.
                if (in.read() != 0) {
                    throw new EOFException("the receiver did not confirm " + fileName);
                }
            } else {
                if (in.readInt() != transferId) {
                    throw new IOException("the sender named another transfer");
                }
                // A negative length keeps copy from reading anything, so an empty file is saved
                // and confirmed.
                size = in.readLong();
                OutputStream file = new FileOutputStream(currentFile);
                try {
                    copy(in, file);
                } finally {
                    file.close();
                }
                // Confirms only after the bytes are written and the file is closed.
                out.write(0);
                out.flush();
            }
            listener.transferEnded(event);
            connection.finish(true);
        } catch (IOException e) {
            // The listener finds the failure under EXCEPTION in the event, and the connection is
            // already finished when it hears of it.
            event.put(EXCEPTION, e);
            connection.finish(false);
            listener.connectionLost(event);
        }
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        while (progress < size) {
            // Reads no more than what remains, so the confirmation byte and anything after the
            // file stay unread: 20000 bytes go as 8192, 8192 and 3616.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - progress));
            if (n < 0) {
                // A stream ending early is reported with its count, for example "a.txt ended after
                // 8192 of 20000 bytes".
                throw new EOFException(fileName + " ended after " + progress + " of " + size + " bytes");
            }
            out.write(buffer, 0, n);
            progress += n;
        }
    }
}
