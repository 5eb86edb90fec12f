/*
 * Represents a file session that receives files into a save-to directory, built on a
 * TransferSession from the TransferClient. A FileReceiver on the session's endpoint writes the
 * files and feeds an OutgoingTransferListener, and an OutgoingConnectionListener on the session
 * attaches it once connected. Accept, decline, description and port range go to the session, and
 * progress queries go to the FileReceiver.
 */
package com.bravirel.jbuddy.filetransfer.impl;

import com.bravirel.core.net.FileReceiver;
import com.bravirel.core.net.TransferSession;
import com.bravirel.jbuddy.BuddyConnectionBase;
import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;

import java.io.File;
import java.io.IOException;

public class OutgoingFileTransfer extends AbstractFileSession {
	private TransferSession session;
	private FileReceiver transfer;

	public OutgoingFileTransfer(TransferClient manager, TransferSession session,
			String fileName, long fileSize, int fileCount) throws IOException {
		// The false flag and the explicit name, size and count come straight from the caller.
		super(manager, fileName, fileSize, fileCount, false);
		this.session = session;
		// Uses the superclass setter so the session's description is not pushed back into the
		// session.
		super.setDescription(session.getDescription());
		transfer = new FileReceiver(session.getEndpoint());
		transfer.addListener(new OutgoingTransferListener(this));
		// The receiver starts with the session's current save-to directory, and setSaveToDirectory
		// keeps it in step later.
		transfer.setDirectory(getSaveToDirectory());
		session.addListener(new OutgoingConnectionListener(this));
		// While BuddyConnectionBase.flag is true, each new instance increments the static
		// TransferClient.count.
		if (BuddyConnectionBase.flag) {
			TransferClient.count++;
		}
	}

	public void accept() throws IOException {
		session.accept();
	}

	/**
	 * The reason is not passed on; the session is simply declined.
	 */
	public void decline(String reason) throws IOException {
		session.decline();
	}

	public void disconnect() {
		// FileReceiver is disconnected first, then the superclass.
		transfer.disconnect();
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

	public FileReceiver getFileTransfer() {
		return transfer;
	}

	/**
	 * The recipient is the local client's name, and the sender comes from the session.
	 */
	public String getRecipient() {
		return getClient().getName();
	}

	public String getSender() {
		return session.getSender();
	}

	public void setDescription(String description) {
		super.setDescription(description);
		session.setDescription(description);
	}

	public void setPortRange(int lowRange, int hiRange) {
		session.setPortRange(lowRange, hiRange);
	}

	public void setSaveToDirectory(File saveToDirectory) throws IOException {
		// The superclass is updated first, so if it throws IOException the FileReceiver keeps its
		// old directory.
		super.setSaveToDirectory(saveToDirectory);
		transfer.setDirectory(saveToDirectory);
	}

	/**
	 * Package-private accessors for the listener classes.
	 */
	IFileSessionListener getSessionListener() {
		return listener;
	}

	TransferSession getSession() {
		return session;
	}
}
