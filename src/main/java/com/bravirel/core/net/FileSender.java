package com.bravirel.core.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/** Sends a file, or the files of a directory tree, over the data connection of a transfer. */
public class FileSender extends FileStream {
	private final File file;

	public FileSender(InetSocketAddress endpoint, File file) {
		super(endpoint);
		this.file = file;
	}

	/** Sets the address of the peer, once the peer connected. */
	public void setEndpoint(InetSocketAddress endpoint) {
		this.endpoint = endpoint;
	}

	void transfer(DataInputStream in, DataOutputStream out) throws IOException {
		send(file, file.getName(), out);
		out.writeUTF("");
		out.flush();
		if (in.read() != 0) {
			throw new EOFException("the receiver did not confirm " + file.getName());
		}
	}

	private void send(File file, String path, DataOutputStream out) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				send(children[i], path + "/" + children[i].getName(), out);
			}
			return;
		}
		out.writeUTF(path);
		out.writeLong(file.length());
		InputStream in = new FileInputStream(file);
		try {
			copy(file, file.length(), in, out);
		} finally {
			in.close();
		}
	}
}
