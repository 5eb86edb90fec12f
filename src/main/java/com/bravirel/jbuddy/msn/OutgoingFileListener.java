/*
 * Turns transfer events from an OutgoingFileSession's settings into callbacks on that session's
 * listeners, wrapping each in a new FileSessionEvent for the session. Acceptance maps to accepted
 * and refusal to declined. On connection, the session's FileTransfer gets the connection and then
 * its connection info, and connected fires only if both succeed; an IOException there, or a
 * connect-failure event, goes to couldNotConnect with the cause attached.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

import java.io.IOException;

/**
 * Handles file transfer events of an {@link OutgoingFileSession}.
 * 
 */
public class OutgoingFileListener extends TransferEventAdapter {
	/**
	 * Contains the wrapped file session & the session instance.
	 */
	private final OutgoingFileSession transfer;
	
	/**
	 * Key of the exception thrown when the connection fails.
	 */
	private static final String exceptionKey =
		decode(
			"");

	
	
	/**
	 * Creates a new outgoing file listener for the given session.
	 * 
	 * @param transfer
	 */
	protected OutgoingFileListener(OutgoingFileSession transfer) {
		this.transfer = transfer;
	}
	
	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onAccepted(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onAccepted(AttributedPropertyMap transferEvent) {
		OutgoingFileSession.getAcceptListener(transfer)
			.accepted(new FileSessionEvent(transfer));
	}

	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onRefused(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onRefused(AttributedPropertyMap transferEvent) {
		// Unlike the incoming side, a refusal here is reported as declined, through the decline
		// listener accessor.
		OutgoingFileSession.getDeclineListener(transfer)
			.declined(new FileSessionEvent(transfer));
	}

	
	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onConnected(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onConnected(AttributedPropertyMap transferEvent) {
		try {
			// The connection is configured before its info; if either call throws, the connected
			// callback below is never reached.
			OutgoingFileSession.getTransferOf(transfer).configure(
				OutgoingFileSession.getTransferSession(transfer).getConnection());
			OutgoingFileSession.getTransferOf(transfer).configure(
				OutgoingFileSession.getTransferSession(transfer).getConnectionInfo());
		} catch (IOException e) {
			FileSessionEvent evt = new FileSessionEvent(
				transfer);
			evt.setException(e);
			OutgoingFileSession.getConnectFailListener(transfer)
				.couldNotConnect(evt);
			// Returning here keeps a failed configure from also being reported as connected.
			return;
		}
		
		OutgoingFileSession.getConnectedListener(transfer)
			.connected(new FileSessionEvent(
				transfer));
	}

	/**
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onConnectFailed(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onConnectFailed(AttributedPropertyMap transferEvent) {
		FileSessionEvent evt = new FileSessionEvent(
			transfer);
		// The cause is read from the event map under exceptionKey and cast, so a non-Exception
		// value stored there throws ClassCastException.
		evt.setException(
			(Exception)transferEvent.get(
				exceptionKey));
		OutgoingFileSession.getConnectFailListener(transfer)
			.couldNotConnect(evt);
	}

	/**
	 * Decodes a stored string.
	 */
	private static String decode(String s) {
		// Each character is XORed with a key picked by its index mod 5; index 8 gives 8 % 5 = 3,
		// so key 89, and the result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 65;
				break;
			case 1:
				key = 77;
				break;
			case 2:
				key = 53;
				break;
			case 3:
				key = 89;
				break;
			default:
				key = 26;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

}
