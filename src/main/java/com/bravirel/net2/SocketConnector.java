/*
 * Base for connectors. Subclasses supply createSocket, and connect calls it and wraps the result
 * with SocketWrapper when the config asks for wrapping. On an IOException, connect closes the
 * socket held by the config, ignores any failure while closing, and rethrows the original
 * exception.
 */
package com.bravirel.net2;

import com.bravirel.io.SocketWrapper;
import java.io.IOException;
import java.net.Socket;

abstract class SocketConnector {
	private final ConnectionConfig config;

	abstract Socket createSocket() throws IOException;

	SocketConnector( ConnectionConfig config) {
		this.config = config;
	}

	Socket connect() throws IOException {
		boolean flagsEnabled = BuildFlags.enabled;
		Socket created = null;
		Socket socket=null;
		try {
			created = createSocket();
			socket = created;
			if (ConnectionConfig.isWrapped( config)) {
				socket = SocketWrapper.wrap(created);
			}
			return socket;
		} catch (IOException e) {
			// close the socket held by the config, ignoring any failure, then rethrow
			socket = ConnectionConfig.getSocket( config);
			Exception exc=null;
			if (flagsEnabled) {
				try {
					created = socket;
					// If the config holds no socket, this close throws NullPointerException, which
					// the catch absorbs, so the original IOException is still rethrown.
					created.close();
					throw e;
				} catch (Exception e2) {
					exc = e2;
				}
			} else if (socket == null) {
				// With no socket in the config there is nothing to close.
				throw e;
			} else {
				try {
					ConnectionConfig.getSocket( config).close();
					// This throw is caught by the catch just below, so both branches end at the
					// final rethrow of the original exception.
					throw e;
				} catch (Exception e5) {
					exc = e5;
				}
			}
			throw e;
		}
	}
}
