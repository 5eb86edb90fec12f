/*
 * Ties a sender's Settings invitation to the FileTransfer that carries the file once the peer
 * accepts. The constructor builds both and gives each a listener that points back to this session.
 * invite and cancel act on the invitation, while disconnect and the progress getters act on the
 * transfer. The static accessors let those listeners reach this session's listener, invitation and
 * transfer.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.filetransfer.IFileSessionListener;
import com.bravirel.protocol.transfer.file.FileTransfer;

import java.io.File;
import java.io.IOException;

/**
 * The sending end of a file session: it offers a file to a peer and sends it
 * once the peer accepts.
 */
public class OutgoingFileSession extends com.bravirel.jbuddy.filetransfer.AbstractFileSession {

    private final Settings transferSession;
    private final FileTransfer transfer;

    public OutgoingFileSession(MsnClient client, String recipient, File file) {
        // The session is outgoing and covers one file; Settings reads the file's length again for
        // its own Size field.
        super(client, file.getName(), file.length(), 1, true);
        this.transferSession = new Settings(client, recipient, file);
        transferSession.setTransferListener(new OutgoingFileListener(this));
        // The transfer id is the invitation's random cookie, so the invitation and the transfer
        // share one number.
        this.transfer = new FileTransfer(transferSession.getTransferId(), file.getName());
        transfer.setListener(new OutgoingFileTransferListener(this));
        // The file is made absolute first, so a bare file name still yields a parent folder rather
        // than null.
        transfer.setSaveDirectory(file.getAbsoluteFile().getParentFile());
    }

    /** Offers the file to the recipient. */
    public void invite() throws IOException {
        transferSession.invite();
    }

    /** Withdraws the offer. */
    public void cancel(String reason) throws IOException {
        // Unregisters the invitation, closes any direct connection it started, and sends the peer
        // a cancel message with the reason.
        transferSession.decline(reason);
    }

    public void disconnect() {
        transfer.close();
        super.disconnect();
    }

    public File getCurrentFile() {
        return transfer.getCurrentFile();
    }

    public long getCurrentFileProgress() {
        return transfer.getCurrentFileProgress();
    }

    public long getCurrentFileSize() {
        return transfer.getCurrentFileSize();
    }

    public boolean isConnected() {
        return transfer.isConnected();
    }

    // accessors used by the session's listeners.
    static IFileSessionListener getAcceptListener(OutgoingFileSession session) {
        return session.listener;
    }

    static IFileSessionListener getDeclineListener(OutgoingFileSession session) {
        return session.listener;
    }

    static IFileSessionListener getConnectedListener(OutgoingFileSession session) {
        return session.listener;
    }

    static IFileSessionListener getConnectFailListener(OutgoingFileSession session) {
        return session.listener;
    }

    static IFileSessionListener listenerForBegin(OutgoingFileSession session) {
        return session.listener;
    }

    static IFileSessionListener listenerForEnd(OutgoingFileSession session) {
        return session.listener;
    }

    static IFileSessionListener listenerForLoss(OutgoingFileSession session) {
        return session.listener;
    }

    static Settings getTransferSession(OutgoingFileSession session) {
        return session.transferSession;
    }

    static FileTransfer getTransferOf(OutgoingFileSession session) {
        return session.transfer;
    }
}
