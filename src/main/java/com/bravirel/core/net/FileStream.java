package com.bravirel.core.net;

import com.bravirel.net.StateListener;
import com.bravirel.net2.AttributedPropertyMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The data connection of a transfer: once connected it sends or receives the
 * files on a thread of its own. Its listeners hear a file open and close, and
 * the connection change when it is lost; each event's map has the peer's
 * address as its value and, when lost, the exception under
 * {@link TransferSession#EXCEPTION}. The stream is: for each file its path
 * and length, then its bytes; an empty path ends it, and the receiver
 * confirms with one byte.
 */
public abstract class FileStream implements Runnable {
	private final List listeners = new ArrayList();
	InetSocketAddress endpoint;
	private Socket socket;
	private boolean closing;
	private volatile File currentFile;
	private volatile long progress;
	private volatile long size;

	FileStream(InetSocketAddress endpoint) {
		this.endpoint = endpoint;
	}

	public synchronized void addListener(StateListener listener) {
		listeners.add(listener);
	}

	/** Starts the transfer on the connection. */
	public synchronized void connect(Socket connection) throws IOException {
		if (socket != null) {
			throw new IOException("already connected to " + endpoint);
		}
		socket = connection;
		Thread thread = new Thread(this, "transfer " + endpoint);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			transfer(in, out);
		} catch (IOException e) {
			synchronized (this) {
				if (closing) {
					return;
				}
			}
			AttributedPropertyMap event = new AttributedPropertyMap(endpoint);
			event.put(TransferSession.EXCEPTION, e);
			fire(2, event);
		} finally {
			disconnect();
		}
	}

	abstract void transfer(DataInputStream in, DataOutputStream out) throws IOException;

	public File getCurrentFile() {
		return currentFile;
	}

	public long getCurrentFileProgress() {
		return progress;
	}

	public long getCurrentFileSize() {
		return size;
	}

	public synchronized boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	/** Closes the connection; a transfer under way ends without an event. */
	public void close() throws IOException {
		Socket open;
		synchronized (this) {
			closing = true;
			open = socket;
		}
		if (open != null) {
			open.close();
		}
	}

	public void disconnect() {
		try {
			close();
		} catch (IOException e) {
		}
	}

	/** Copies one file of the length, telling the listeners as it opens and closes. */
	void copy(File file, long length, InputStream in, OutputStream out) throws IOException {
		currentFile = file;
		size = length;
		progress = 0;
		fire(0, new AttributedPropertyMap(endpoint));
		byte[] buffer = new byte[8192];
		while (progress < length) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - progress));
			if (n < 0) {
				throw new EOFException(file + " ended after " + progress + " of " + length + " bytes");
			}
			out.write(buffer, 0, n);
			progress += n;
		}
		out.flush();
		fire(1, new AttributedPropertyMap(endpoint));
	}

	private void fire(int kind, AttributedPropertyMap event) {
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			StateListener listener = (StateListener) all[i];
			if (kind == 0) {
				listener.onOpened(event);
			} else if (kind == 1) {
				listener.onClosed(event);
			} else {
				listener.onChanged(event);
			}
		}
	}
}
