/*
 * Turns transfer events from an MsnFileSession's settings into callbacks on that session's
 * file-session listener, wrapping each in a new FileSessionEvent for the session. Acceptance maps
 * to accepted and refusal to canceled. On connection, the session's FileTransfer gets the
 * connection and then its connection info, and connected fires only if both succeed; an
 * IOException there, or a connect-failure event, goes to couldNotConnect.
 */
package com.bravirel.jbuddy.msn;

import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

import java.io.IOException;

/**
 * Used to handle file transfer connection events of an {@link MsnFileSession}.
 *
 */
public class IncomingFileListener extends TransferEventAdapter {
	/**
	 * Transfer session.
	 */
	private final MsnFileSession transfer;
	
	/**
	 * Exception key.
	 */
	private static final String exceptionKey =
		decode(
			"");
	
	/**
	 * @param transfer
	 */
	protected IncomingFileListener(MsnFileSession transfer) {
		super();
		this.transfer = transfer;
	}
	

	/**
	 * Handles request acceptance.
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onAccepted(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onAccepted(AttributedPropertyMap transferEvent) {
		MsnFileSession.getAcceptListener(transfer)
			.accepted(new FileSessionEvent(
				transfer));
	}


	/**
	 * Handles request decline.
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onRefused(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onRefused(AttributedPropertyMap transferEvent) {
		// A refusal reaches the session listener as canceled; all shown MsnFileSession listener
		// accessors return the same listener field.
		MsnFileSession.getCancelListener(transfer)
			.canceled(new FileSessionEvent(
				transfer));
	}

	/**
	 * Handles connection updates.
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onConnected(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onConnected(AttributedPropertyMap transferEvent) {
		// pass info:
		try {
			// The connection is configured before its info; an IOException from either skips the
			// connected callback below.
			MsnFileSession.getTransferOf(transfer).configure(
				MsnFileSession.getTransferSession(transfer).getConnection());
			MsnFileSession.getTransferOf(transfer).configure(
				MsnFileSession.getTransferSession(transfer).getConnectionInfo());
		} catch (IOException e) {
			FileSessionEvent evt = new FileSessionEvent(
				transfer);
			evt.setException(e);
			MsnFileSession.getConnectFailListener(transfer)
				.couldNotConnect(evt);
			// Returning here keeps a failed configure from also being reported as connected.
			return;
		}
		
		// connected:
		MsnFileSession.getConnectedListener(transfer)
			.connected(new FileSessionEvent(
				transfer));
	}

	/**
	 * Handles connection failures.
	 * @see com.bravirel.jbuddy.msn.TransferEventListener#onConnectFailed(com.bravirel.net2.AttributedPropertyMap)
	 */
	public void onConnectFailed(AttributedPropertyMap transferEvent) {
		FileSessionEvent evt = new FileSessionEvent(
			transfer);
		// The cause is read from the event map under exceptionKey and cast, so a non-Exception
		// value stored there throws ClassCastException.
		evt.setException(
			(Exception)transferEvent.get(exceptionKey));
		MsnFileSession.getConnectFailListener(transfer)
			.couldNotConnect(evt);
	}

	/**
	 * Decodes a stored string.
	 */
	private static String decode(String s) {
		// Each character is XORed with a key picked by its index mod 5; index 7 gives 7 % 5 = 2,
		// so key 119, and the result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 48;
				break;
			case 1:
				key = 118;
				break;
			case 2:
				key = 119;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 38;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

}
