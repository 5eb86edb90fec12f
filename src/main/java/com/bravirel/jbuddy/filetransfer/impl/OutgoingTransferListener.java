/*
 * Maps FileReceiver transfer events onto the owning OutgoingFileTransfer's session listener. Open
 * and close become beginTransfer and endTransfer, and a change becomes lostConnection with the
 * stored exception.
 */
package com.bravirel.jbuddy.filetransfer.impl;

import com.bravirel.net.NoOpListener;
import com.bravirel.net2.AttributedPropertyMap;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

public class OutgoingTransferListener extends NoOpListener {
	/**
	 * Key for the exception carried in change-event data.
	 */
	private static final String lookupKey;
	private final OutgoingFileTransfer owner;

	// decodes the key under which the exception is stored
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		for (int j = chars.length; j > i; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ "\"CyW{"
					.toCharArray()[(i % 5)]);
		}
		lookupKey = new String(chars).intern();
	}

	protected OutgoingTransferListener(OutgoingFileTransfer owner) {
		this.owner = owner;
	}

	/**
	 * Each call builds a fresh FileSessionEvent for the owner.
	 */
	public void onOpened(AttributedPropertyMap data) {
		owner.getSessionListener().beginTransfer(new FileSessionEvent(owner));
	}

	public void onClosed(AttributedPropertyMap data) {
		owner.getSessionListener().endTransfer(new FileSessionEvent(owner));
	}

	/**
	 * Every change is treated as a lost connection, and the exception under lookupKey is attached.
	 */
	public void onChanged(AttributedPropertyMap data) {
		FileSessionEvent event = new FileSessionEvent(owner);
		event.setException((Exception) data.get(lookupKey));
		owner.getSessionListener().lostConnection(event);
	}
}
