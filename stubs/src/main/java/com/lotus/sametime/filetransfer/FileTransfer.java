package com.lotus.sametime.filetransfer;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. One side of a file offered by one user of a community to
 * another. Accepted, the file is copied to the place the receiver names, on a
 * thread of its own; both sides' listeners hear of the start, of the bytes
 * copied, and of the end: completed, declined, or stopped by either side or by
 * an error.
 */

import com.lotus.sametime.core.types.STObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileTransfer implements Runnable {

    private static final int OFFERED = 0, RUNNING = 1, ENDED = 2;
    private static final int STARTED = 0, UPDATE = 1, COMPLETED = 2, DECLINED = 3, STOPPED = 4;

    private final STObject partner;
    private final String fileName;
    private final long fileSize;
    /** the file offered, on the sending side */
    private final File source;
    /** the receiving side: it holds the state of both */
    private FileTransfer receiver;
    /** the sending side, on the receiving side */
    private FileTransfer sender;
    private final List listeners = new ArrayList();
    private volatile long bytes;
    private int state = OFFERED;
    private File target;

    /** The sending side: the file to offer to the partner, and who hears of its events. */
    public FileTransfer(STObject partner, File source, FileTransferListener l) {
        this.partner = partner;
        this.source = source;
        this.fileName = source.getName();
        this.fileSize = source.length();
        listeners.add(l);
    }

    /** The receiving side of an offer, from the partner. */
    public FileTransfer(STObject partner, FileTransfer offer) {
        this.partner = partner;
        this.source = offer.source;
        this.fileName = offer.fileName;
        this.fileSize = offer.fileSize;
        this.receiver = this;
        this.sender = offer;
        offer.receiver = this;
    }

    public STObject getPartner() {
        return partner;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getBytesTransferred() {
        return bytes;
    }

    public synchronized void addFileTransferListener(FileTransferListener l) {
        listeners.add(l);
    }

    /** Takes the file offered, copying it to the target. */
    public void accept(File target) throws IOException {
        if (!receiver.begin(RUNNING)) {
            throw new IOException("the offer is withdrawn");
        }
        receiver.target = target;
        Thread copier = new Thread(receiver, "file transfer " + fileName);
        copier.setDaemon(true);
        copier.start();
    }

    public void decline() {
        if (receiver.begin(ENDED)) {
            receiver.fire(DECLINED);
        }
    }

    /** Ends the transfer, or withdraws the offer; nothing once it is over or before it is made. */
    public void stop() {
        if (receiver == null) {
            return;
        }
        synchronized (receiver) {
            if (receiver.state == RUNNING) {
                receiver.state = ENDED;
                return;
            }
        }
        if (receiver.begin(ENDED)) {
            receiver.fire(STOPPED);
        }
    }

    /** Goes from offered to the state; false when the offer is no longer open. */
    private synchronized boolean begin(int next) {
        if (state != OFFERED) {
            return false;
        }
        state = next;
        return true;
    }

    private synchronized boolean running() {
        return state == RUNNING;
    }

    public void run() {
        fire(STARTED);
        boolean complete = false;
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n; running() && (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                    sender.bytes = bytes += n;
                    fire(UPDATE);
                }
                complete = running();
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // told as a stop
        }
        synchronized (this) {
            state = ENDED;
        }
        fire(complete ? COMPLETED : STOPPED);
    }

    /** Tells the listeners of both sides. */
    private void fire(int kind) {
        fireSide(this, kind);
        fireSide(sender, kind);
    }

    private static void fireSide(FileTransfer side, int kind) {
        Object[] l;
        synchronized (side) {
            l = side.listeners.toArray();
        }
        FileTransferEvent event = new FileTransferEvent(side);
        for (int i = 0; i < l.length; i++) {
            FileTransferListener listener = (FileTransferListener) l[i];
            switch (kind) {
            case STARTED:
                listener.fileTransferStarted(event);
                break;
            case UPDATE:
                listener.bytesTransferredUpdate(event);
                break;
            case COMPLETED:
                listener.fileTransferCompleted(event);
                break;
            case DECLINED:
                listener.fileTransferDeclined(event);
                break;
            default:
                listener.fileTransferStopped(event);
            }
        }
    }
}
