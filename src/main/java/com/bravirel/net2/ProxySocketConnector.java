/*
 * Creates the socket for SocketConnector.connect. It connects directly to a fixed address and
 * port, or through the given proxy Config when one is present.
 */
package com.bravirel.net2;

import com.bravirel.io.Config;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class ProxySocketConnector extends SocketConnector {
	private final Config proxy;
	private final InetAddress address;
	private final int port;
	private final ConnectionConfig config;

	ProxySocketConnector(ConnectionConfig config, Config proxy, InetAddress address, int port) {
		super(config);
		this.config = config;
		this.proxy = proxy;
		this.address = address;
		this.port = port;
	}

	Socket createSocket() throws IOException {
		// On this path the proxy is used without a null check, so a proxy must be supplied.
		if (BuildFlags.enabled) {
			return this.proxy.createSocket(this.address, this.port);
		}
		return this.proxy == null ? new Socket(this.address, this.port) : this.proxy.createSocket(this.address, this.port);
	}
}
