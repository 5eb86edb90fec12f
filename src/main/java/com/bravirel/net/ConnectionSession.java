/*
 * Wraps one client peer and its current source in an Endpoint, and gives each session its own
 * event hub with a session listener added in the constructor. The source can be replaced later in
 * two ways: reopen looks the source up again by name through the client's resolver, and the
 * package-level updateSource hook sets one directly. Reads and writes of the source both lock on
 * the session, so getSource sees either the old source or the new one.
 */
package com.bravirel.net;

import com.bravirel.archive.Endpoint;
import java.io.IOException;

public class ConnectionSession extends Endpoint {

	private Peer client;
	private com.bravirel.core.net.source.Source source;
	private SessionEvents events;

	public ConnectionSession(Peer client, com.bravirel.core.net.source.Source source) {
		this.client = client;
		this.source = source;

		events = new SessionEvents(this);
		events.addListener(new SessionListener(this));

	}

	public SessionEvents getEvents() {
		return events;
	}

	public Peer getClient() {
		return client;
	}

	public synchronized com.bravirel.core.net.source.Source getSource() {
		return source;
	}

	public void reopen() throws IOException {
		// Resolves the current source's name again through the client's resolver; if resolve
		// throws, the IOException propagates and the old source stays in place.
		com.bravirel.core.net.source.Source newSource = client.getResolver().resolve(source.getName());
		setSource(newSource);
	}

	public void close() {
		super.close();
	}

	/**
	 * Package-level entry that keeps the IOException signature and delegates straight to close.
	 */
	void shutdown() throws IOException {
		close();
	}

	public String toString() {
		return new StringBuffer().append(prefix)
				.append(source)
				.append("")
				.toString();
	}

	private synchronized void setSource(com.bravirel.core.net.source.Source newSource) {
		source = newSource;
	}

	// Package access to setSource
	static void updateSource(ConnectionSession session, com.bravirel.core.net.source.Source newSource) {
		// Lets other classes in the package swap the source without reopen's name lookup, still
		// under the session's lock.
		session.setSource(newSource);
	}

	/**
	 * Set once in the static block below; toString puts it before the source.
	 */
	private static final String prefix;

	// XOR-decodes the toString prefix
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// The loop alternates between an end check and one XOR step, so each char is flipped
		// exactly once; decode starts true only for a single char, which skips the first end
		// check.
		boolean decode = length <= 1 && length > 0;
		while (true) {
			if (decode) {
				int key;
				// The key repeats every five chars by index mod 5, e.g. index 7 gives 7 % 5 = 2
				// and key 27.
				switch (index % 5) {
					case 0:
						key = 40;
						break;
					case 1:
						key = 35;
						break;
					case 2:
						key = 27;
						break;
					case 3:
						key = 56;
						break;
					default:
						key = 45;
						break;
				}

				chars[index] = (char) (chars[index] ^ key);
				++index;
				decode = false;
				continue;
			}
			if (length <= index) {
				prefix = new String(chars).intern();
				break;
			}
			decode = true;
		}
	}

}
