/*
 * Stores buddies in a file as a sequence of writeUTF strings, one per Buddy.serialize() result,
 * reads them back through Buddy.parseEntry, and posts the raw file bytes to an HTTP URL. Saving
 * appends, so repeated saves accumulate entries. All three operations synchronize on the instance.
 */
package com.bravirel.jbuddy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides simple methods to load, append to and upload the contents of the
 * buddy list file
 */

public class BuddyListFile extends File {

	// Encoded strings, decoded when the class is loaded
	private static final String[] STRINGS = { decode(""), decode("") };

	/**
	 * Each character is XORed with one of five fixed values chosen by its index modulo 5, and the
	 * result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 42;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public BuddyListFile(String pathname) {
		super(pathname);
	}

	/**
	 * A missing or empty file yields the shared immutable empty list, which callers must not add
	 * to.
	 */
	public synchronized List loadBuddies() throws Exception {
		if (!exists() || length() == 0)
			return Collections.EMPTY_LIST;

		FileInputStream fin = null;
		DataInputStream din = null;

		List buddies;

		try {
			fin = new FileInputStream(this);
			din = new DataInputStream(fin);
			buddies = new LinkedList();
			// Reads until no bytes remain; each entry is a length-prefixed string in the format
			// saveBuddies writes.
			while (fin.available() > 0) {
				buddies.add(Buddy.parseEntry(din.readUTF()));
			}
		} finally {
			try {
				fin.close();
			} catch (Exception ex) {}
			try {
				din.close();
			} catch (Exception ex) {}

		}
		return buddies;
	}

	public synchronized void saveBuddies(Collection buddies) throws Exception {
		FileOutputStream fout = null;
		DataOutputStream dout = null;
		if (getParentFile() != null)
			getParentFile().mkdirs();
		try {
			// Append mode keeps existing entries and adds the new ones after them.
			fout = new FileOutputStream(this, true); // append
			dout = new DataOutputStream(fout);
			Iterator it = buddies.iterator();
			while (it.hasNext()) {
				Buddy entry = (Buddy) it.next();
				dout.writeUTF(entry.serialize());
			}

		} finally {
			try {
				fout.close();
			} catch (Exception ex) {}
			try {
				dout.close();
			} catch (Exception ex) {}
		}
	}

	public synchronized void uploadFile(String url) throws Exception {
		if (length() == 0)
			return;
		FileInputStream fin = null;
		HttpURLConnection conn = null;
		try {
			fin = new FileInputStream(this);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			// The buffer is never larger than the file: a 300-byte file gets 300 bytes, anything
			// over 1024 gets 1024.
			byte[] buffer = new byte[(int) Math.min(1024, length())];
			int r;
			while ((r = fin.read(buffer)) >= 0)
				out.write(buffer, 0, r);
			out.flush();
			out.close();
			int response = conn.getResponseCode();
			// Any status other than 200 becomes an exception carrying the code and the server's
			// message.
			if (response != HttpURLConnection.HTTP_OK) {
				throw new Exception(STRINGS[1] + response
						+ STRINGS[0] + conn.getResponseMessage()
						+ "");
			}

		} finally {
			try {
				conn.disconnect();
			} catch (Exception ex) {}
			try {
				fin.close();
			} catch (Exception ex) {}

		}
	}

}
