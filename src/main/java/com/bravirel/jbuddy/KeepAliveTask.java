package com.bravirel.jbuddy;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/** 
 * TimerTask subclass responsible for the periodic refreshing of client sessions
 */

public class KeepAliveTask extends TimerTask {
	private WeakReference sessionRef;

	/**
	 * Creates a new instance of KeepAliveTask
	 */
	public KeepAliveTask(ClientConnection s) {
		sessionRef = new WeakReference(s);
	}

	public void run() {
		try {
			ClientConnection client = (ClientConnection) sessionRef.get();
			if (client == null)
				return;
			if (!client.isOnline())
				return;
			client.sendKeepAlive();

		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

}
