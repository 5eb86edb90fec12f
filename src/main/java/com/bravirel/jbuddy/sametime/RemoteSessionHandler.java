package com.bravirel.jbuddy.sametime;

import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.filetransfer.FileTransfer;

import java.io.File;
import java.io.IOException;

/**
 * A file the user of an {@link ImController} offers to another user, who
 * accepts or declines it; the toolkit's transfer tells its events through a
 * {@link RemoteFileTransferListener}, and its progress is polled.
 */
public class RemoteSessionHandler extends AbstractFileSession {

    /** milliseconds between two readings of a transfer's progress */
    static final long POLL_INTERVAL = 200;

    private final ImController controller;
    private final String recipient;
    private final File file;
    private boolean transferring;
    private volatile FileTransfer transfer;

    public RemoteSessionHandler(ImController controller, String recipient, File file) {
        super(controller, file.getName(), file.length(), 1, true);
        this.controller = controller;
        this.recipient = recipient;
        this.file = file;
        setPollInterval(POLL_INTERVAL);
    }

    /** Offers the file to the recipient, who must be logged in. */
    public void invite() throws IOException {
        transfer = new FileTransfer(new STObject(recipient, recipient), file, new RemoteFileTransferListener(this));
        controller.getSession().sendFile(transfer);
    }

    /** Stops the transfer, or withdraws the offer. */
    public void disconnect() {
        if (transfer != null) {
            transfer.stop();
        }
        super.disconnect();
    }

    public boolean isConnected() {
        return transferring;
    }

    protected long readCurrentFileProgress() {
        return transfer.getBytesTransferred();
    }

    // accessors used by the transfer's listener.
    static void setTransferring(RemoteSessionHandler session, boolean transferring) {
        session.transferring = transferring;
    }

    static IFileSessionListener getAcceptedListener(RemoteSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getConnectedListener(RemoteSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getBeginTransferListener(RemoteSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getEndTransferListener(RemoteSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getDeclinedListener(RemoteSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getLostConnectionListener(RemoteSessionHandler session) {
        return session.listener;
    }
}
