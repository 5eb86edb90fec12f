/*
 * A daemon thread that keeps one client up to date. Each pass logs, fetches an update package
 * through ClientRegistry using the name, key and token, verifies it, and hands it with the
 * verification result to the installer. It then sleeps before the next pass. An interrupt during a
 * sleep ends the thread.
 */
package com.bravirel.net2;

import java.io.IOException;

class UpdateChecker extends Thread {
	final String key;
	final String token;
	final String name;
	private final ClientRegistry manager;
	private static final String[] strings;

	static {
		String[] table = new String[4];
		table[0] = unscrambleString(scrambleChars(""));
		table[1] = unscrambleString(scrambleChars(""));
		table[2] = unscrambleString(scrambleChars(""));
		table[3] = unscrambleString(scrambleChars(""));
		strings = table;
	}

	public UpdateChecker(ClientRegistry manager, String name, String key, String checksum) {
		this.manager = manager;
		this.name = name;
		this.key = key;
		this.token = checksum;
		// The thread name is the client name plus a fixed suffix from the strings table.
		setName(new StringBuffer().append(name).append(strings[0]).toString());
		// As a daemon, this thread does not keep the JVM running.
		setDaemon(true);
	}

	public void run() {
		try {
			// check once a week, retry a day after a failure
			while (true) {
				ClientRegistry.getLogger(this.manager).debug(new StringBuffer().append(strings[1]).append(this.name).append(strings[3]).toString());
				try {
					UpdatePackage updatePackage = ClientRegistry.fetchPackage(this.manager, this.name, this.key, this.token);
					// The package is installed whether or not verification passes; the installer
					// receives the result and decides.
					boolean verified = updatePackage.verify(this.key, this.token);
					ClientRegistry.getInstaller(this.manager).install(updatePackage, verified);
					// 604800000 ms = 7 × 24 × 3600 × 1000, one week.
					Thread.sleep(604800000);
				} catch (IOException e) {
					ClientRegistry.getLogger(this.manager).trace(strings[2]);
					ClientRegistry.getLogger(this.manager).trace(e);
					// 86400000 ms = 24 × 3600 × 1000, one day.
					Thread.sleep(86400000);
				}
			}
		} catch (InterruptedException e2) {
			return;
		}
	}

	/**
	 * Only copies the string into a new char array, so unscrambleString can change it in place.
	 */
	private static char[] scrambleChars(String s) {
		return s.toCharArray();
	}

	// XORs every character with a five-value repeating key
	private static String unscrambleString(char[] chars) {
		// Same scheme as in BrowserLauncher with a different key: empty input returns "", and
		// index 6 uses 6 % 5 = 1, mask 91.
		int length = chars.length;
		if (length == 0) {
			return "";
		}
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 24;
				break;
			case 1:
				mask = 91;
				break;
			case 2:
				mask = 82;
				break;
			case 3:
				mask = 54;
				break;
			default:
				mask = 53;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		} while (i < length);
		return new String(chars).intern();
	}
}
