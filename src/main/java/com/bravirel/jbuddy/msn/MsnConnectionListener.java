package com.bravirel.jbuddy.msn;

import java.io.IOException;

/**
 * Listens for events on an MSN socket.
 */
class MsnConnectionListener extends com.bravirel.protocol.connection.socket.event.ConnectionAdapter {
	/**
	 * The host connector.
	 */
	private final MsnConnector owner;
	
	/**
	 * Message of the exception reported when a pending connection finishes unsuccessfully.
	 */
	private static final String exceptionMessage = 
		decode(
			"");

	/**
	 * Creates a new listener.
	 * @param connector the associated MsnConnector.
	 */
	MsnConnectionListener(MsnConnector connector) {
		this.owner = connector;
	}
	

	/**
	 * Handles the event this connection has started.
	 * 
	 * @param connection the object.
	 */
	public void onStarted(com.bravirel.protocol.connection.socket.Connection connection) {
		owner.pending = true;
		owner.ready = true;
		MsnConnector.notifyAccepted(owner);
		MsnConnector.notifyConnected(owner);
	}


	/**
	 * Handles the end of the connection.
	 * 
	 * @param connection the connection.
	 */
	public void onFinished(com.bravirel.protocol.connection.socket.Connection connection) {
		// if pending, check the connection's result and notify
		// the user when it did not succeed.
		boolean received = owner.pending;
		owner.pending = false;
		if (received) {
			received = connection.isSuccessful();
			if (!received) {
				// notify:
				MsnConnector.notifyError(
					owner, new Exception(exceptionMessage));
			}
		}
	}


	/**
	 * Handles the situation when the connection fails upon opening.
	 * 
	 * @param connection the connection.
	 * @param e the exception.
	 */
	public void onFailed(com.bravirel.protocol.connection.socket.Connection connection,  
			IOException e) {
		owner.pending = false;
		MsnConnector.notifyFailed(
			owner, e);
	}

	/**
	 * Decodes a stored string.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 102;
				break;
			default:
				key = 88;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

}
