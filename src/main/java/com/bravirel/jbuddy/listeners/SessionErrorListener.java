/*
 * Relays a transfer's session callbacks to its FileTransferSession: errors become connect-failed
 * notifications and replies become status notifications carrying the id and reason.
 */
package com.bravirel.jbuddy.listeners;

import com.bravirel.metrics.TransferPeer;
import com.bravirel.client.metrics.events.SessionAdapter;

class SessionErrorListener extends SessionAdapter
{

	private final FileTransferSession owner;

	private SessionErrorListener(FileTransferSession owner)
	{
		this.owner = owner;
	}

	public void onError(TransferPeer endPoint, Exception error)
	{
		FileTransferSession.fireConnectFailed(owner, error);
	}

	public void onReply(TransferPeer endPoint, String id, String reason)
	{
		FileTransferSession.fireStatus(owner, id, reason);
	}

	/**
	 * The second argument is ignored; it only gives package code a visible overload, and
	 * FileTransferSession passes null.
	 */
	SessionErrorListener(FileTransferSession owner, ConferenceStub conferencestub)
	{
		this(owner);
	}
}
