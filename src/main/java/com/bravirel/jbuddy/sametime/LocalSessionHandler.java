package com.bravirel.jbuddy.sametime;

import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;
import com.lotus.sametime.filetransfer.FileTransfer;

import java.io.File;
import java.io.IOException;

/**
 * A file another user offers to the user of an {@link ImController}. Accepted,
 * it is saved under its own name in the directory to save to; the toolkit's
 * transfer tells its events through a {@link LocalFileTransferListener}, and
 * its progress is polled.
 */
public class LocalSessionHandler extends AbstractFileSession {

    /** true while the file is transferred */
    boolean transferring;
    private final FileTransfer transfer;

    LocalSessionHandler(ImController controller, FileTransfer transfer) {
        super(controller, transfer.getFileName(), transfer.getFileSize(), 1, false);
        this.transfer = transfer;
        setPollInterval(RemoteSessionHandler.POLL_INTERVAL);
        transfer.addFileTransferListener(new LocalFileTransferListener(this));
    }

    public void accept() throws IOException {
        transfer.accept(getCurrentFile());
    }

    public void decline(String reason) {
        transfer.decline();
    }

    /** Stops the transfer if it runs. */
    public void disconnect() {
        if (transferring) {
            transfer.stop();
        }
        super.disconnect();
    }

    public boolean isConnected() {
        return transferring;
    }

    /** @return the file the transfer is saved to */
    public File getCurrentFile() {
        return new File(getSaveToDirectory(), getFileName());
    }

    protected long readCurrentFileProgress() {
        return transfer.getBytesTransferred();
    }

    // accessors used by the transfer's listener.
    static IFileSessionListener getConnectedListener(LocalSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getBeginTransferListener(LocalSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getEndTransferListener(LocalSessionHandler session) {
        return session.listener;
    }

    static IFileSessionListener getLostConnectionListener(LocalSessionHandler session) {
        return session.listener;
    }
}
