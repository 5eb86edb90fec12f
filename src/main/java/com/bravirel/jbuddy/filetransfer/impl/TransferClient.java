package com.bravirel.jbuddy.filetransfer.impl;

import com.bravirel.archive.FileNode;
import com.bravirel.core.net.TransferSession;
import com.bravirel.core.sip.Session;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.jbuddy.handler.ClientBase;

import java.io.File;
import java.io.IOException;

/**
 * A SIP client that also sends and receives files. The sending side of a
 * transfer is an {@link IncomingFileTransfer}, made by {@link #sendFile};
 * a file a peer offers reaches the gateway as the event
 * {@link #FILE_INVITATION}, with a {@link FileSessionInvitationEvent} of the
 * receiving side, an {@link OutgoingFileTransfer}.
 */
public class TransferClient extends ClientBase {
	public static final String FILE_INVITATION = "fileInvitation";

	/** opaque counter; never set */
	static int count;

	public TransferClient(IGateway owner, int protocol, String loginName, String password) {
		super(owner, protocol, loginName, password);
	}

	/** @return the transfer of the file or directory to the peer, user@host:port, to invite it to */
	public IncomingFileTransfer sendFile(String peer, File file, String description) throws IOException {
		if (getTransport() == null) {
			throw new IOException("not connected");
		}
		FileNode files = new FileNode(file);
		try {
			TransferSession session = new TransferSession(getTransport().createSession(peer), getTransport().getName(),
					files.getName(), files.getSize(), files.getFileCount());
			session.setDescription(description);
			return new IncomingFileTransfer(this, session, files, file);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected void sessionOffered(Session session) throws Exception {
		if (session.getDescription() == null || !TransferSession.OFFER.equals(session.getDescription().getContentType())) {
			super.sessionOffered(session);
			return;
		}
		TransferSession offer = new TransferSession(session, getTransport().getName());
		OutgoingFileTransfer transfer = new OutgoingFileTransfer(this, offer, offer.getFileName(), offer.getFileSize(), offer.getFileCount());
		fireEvent(FILE_INVITATION, new FileSessionInvitationEvent(this, transfer));
	}
}
