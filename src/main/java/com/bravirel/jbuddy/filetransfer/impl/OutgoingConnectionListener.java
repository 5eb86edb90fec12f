/*
 * Relays session callbacks for an outgoing transfer to the owning OutgoingFileTransfer's session
 * listener, each with a new FileSessionEvent. On connect it attaches the owner's FileReceiver to
 * the session's connection and reports connected, or couldNotConnect if that throws. On disconnect
 * it closes the FileReceiver.
 */
package com.bravirel.jbuddy.filetransfer.impl;

import com.bravirel.core.net.SessionAdapter;
import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

import java.io.IOException;

public class OutgoingConnectionListener extends SessionAdapter {

	/**
	 * Key under which onConnectFailed finds the failure exception in the data.
	 */
	private static final String lookupKey;
	private final OutgoingFileTransfer owner;

	// decodes the key under which the exception is stored
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		for (int j = chars.length; j > i; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ "_:_\t`"
					.toCharArray()[(i % 5)]);
		}
		lookupKey = new String(chars).intern();
	}

	protected OutgoingConnectionListener(OutgoingFileTransfer owner) {
		this.owner = owner;
	}

	/**
	 * A session-level cancel is reported to the listener as canceled.
	 */
	public void onCanceled(AttributedPropertyMap data) {
		owner.getSessionListener().canceled(new FileSessionEvent(owner));
	}

	public void onConnected(AttributedPropertyMap data) {
		try {
			// Only the connection is handed over here, because the FileReceiver already got the
			// endpoint in the OutgoingFileTransfer constructor.
			owner.getFileTransfer().connect(owner.getSession().getConnection());
		} catch (IOException e) {
			FileSessionEvent event = new FileSessionEvent(owner);
			event.setException(e);
			owner.getSessionListener().couldNotConnect(event);
			return;
		}
		owner.getSessionListener().connected(new FileSessionEvent(owner));
	}

	public void onConnectFailed(AttributedPropertyMap data) {
		FileSessionEvent event = new FileSessionEvent(owner);
		// The stored exception is cast to Exception and attached to the event.
		event.setException((Exception) data.get(lookupKey));
		owner.getSessionListener().couldNotConnect(event);
	}

	public void onDisconnected(AttributedPropertyMap data) {
		try {
			// IOException from close is ignored.
			owner.getFileTransfer().close();
		} catch (IOException e) {
		}
	}
}
