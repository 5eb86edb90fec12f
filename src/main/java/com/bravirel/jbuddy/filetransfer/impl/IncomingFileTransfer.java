/*
 * Represents a file session that sends a local file, built on a TransferSession from the
 * TransferClient. A FileSender on the session's endpoint does the file I/O and feeds an
 * IncomingTransferListener, and an IncomingConnectionListener on the session drives connect and
 * disconnect. Progress and connection queries go to the FileSender, while invite, cancel,
 * description and port range go to the session.
 */
package com.bravirel.jbuddy.filetransfer.impl;

import com.bravirel.core.net.FileSender;
import com.bravirel.archive.FileNode;
import com.bravirel.core.net.TransferSession;
import com.bravirel.jbuddy.BuddyConnectionBase;
import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.filetransfer.IFileSessionListener;

import java.io.File;
import java.io.IOException;

public class IncomingFileTransfer extends AbstractFileSession {
	private TransferSession session;
	private FileNode fileInfo;
	private FileSender receiver;

	public IncomingFileTransfer(TransferClient manager, TransferSession session,
			FileNode fileInfo, File file) throws IOException {
		// Name, size and file count come from the FileNode, and true is passed as the final
		// constructor flag.
		super(manager, fileInfo.getName(), fileInfo.getSize(), fileInfo.getFileCount(), true);
		this.session = session;
		this.fileInfo = fileInfo;
		// Calls the superclass setter directly, so the session's own description is not written
		// back to it by the override below.
		super.setDescription(session.getDescription());
		this.receiver = new FileSender(session.getEndpoint(), file);
		// Both listeners are added only after receiver exists, because
		// IncomingConnectionListener.onConnected reaches it through getReceiverService.
		receiver.addListener(new IncomingTransferListener(this));
		session.addListener(new IncomingConnectionListener(this));
		// When TransferClient.count is nonzero, the shared static BuddyConnectionBase.flag is
		// flipped once for each instance built.
		if (TransferClient.count == 0)
			return;
		BuddyConnectionBase.flag = !BuddyConnectionBase.flag;
	}

	/**
	 * The reason is not used; only the session is cancelled.
	 */
	public void cancel(String reason) throws IOException {
		session.cancel();
	}

	public void disconnect() {
		// The FileSender is disconnected before the superclass disconnect runs.
		receiver.disconnect();
		super.disconnect();
	}

	public File getCurrentFile() {
		return receiver.getCurrentFile();
	}

	public long getCurrentFileProgress() {
		return receiver.getCurrentFileProgress();
	}

	public long getCurrentFileSize() {
		return receiver.getCurrentFileSize();
	}

	public FileNode getFileInfo() {
		return fileInfo;
	}

	public FileSender getReceiverService() {
		return receiver;
	}

	public String getRecipient() {
		return session.getRecipient();
	}

	/**
	 * The sender is the local client's name, and the recipient comes from the session.
	 */
	public String getSender() {
		return getClient().getName();
	}

	public boolean isConnected() {
		return receiver.isConnected();
	}

	public void invite() throws IOException {
		session.invite();
	}

	public void setDescription(String description) {
		// Keeps the local description and the session's description the same.
		super.setDescription(description);
		session.setDescription(description);
	}

	public void setPortRange(int lowRange, int hiRange) {
		session.setPortRange(lowRange, hiRange);
	}

	/**
	 * Package-private accessors used by the two listener classes.
	 */
	IFileSessionListener getSessionListener() {
		return listener;
	}

	TransferSession getSession() {
		return session;
	}
}
