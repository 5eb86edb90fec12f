package com.bravirel.core.net;

import com.bravirel.core.sip.Session;
import com.bravirel.core.sip.SessionDescription;
import com.bravirel.core.sip.SessionState;
import com.bravirel.net2.AttributedPropertyMap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.sip.message.Response;

/**
 * The negotiation of a file transfer with a peer, on a SIP session whose offer
 * describes the files and the address the sender waits at. Once the peer
 * accepts, the receiver dials that address, and the connection is handed to
 * the listeners, which run the transfer on it. The session ends when either
 * side cancels it or its client disconnects.
 */
public class TransferSession {
	/** the content type of an offer */
	public static final String OFFER = "application/x-file-offer";
	/** the key under which a failure's event carries the exception */
	public static final String EXCEPTION = "exception";

	private final Session session;
	private final String localName;
	private final List listeners = new ArrayList();
	private String description = "";
	private String fileName;
	private long fileSize;
	private int fileCount;
	private InetSocketAddress endpoint;
	private Socket connection;
	private ServerSocket server;
	private int lowPort;
	private int highPort;

	/** An offer of files to the peer of the session, from the user of the name, user@host:port. */
	public TransferSession(Session session, String localName, String fileName, long fileSize, int fileCount) {
		this.session = session;
		this.localName = localName;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileCount = fileCount;
		session.setSessionListener(new Negotiation());
	}

	/** The offer the peer makes on the session. */
	public TransferSession(Session session, String localName) throws IOException {
		this.session = session;
		this.localName = localName;
		String[] offer = session.getDescription().getText().split("\n", 3);
		String[] values = offer[0].split(" ");
		if (offer.length < 3 || values.length < 4) {
			throw new IOException("no file offer: " + session.getDescription());
		}
		fileCount = Integer.parseInt(values[0]);
		fileSize = Long.parseLong(values[1]);
		endpoint = new InetSocketAddress(values[2], Integer.parseInt(values[3]));
		fileName = offer[1];
		description = offer[2];
		session.setSessionListener(new Negotiation());
	}

	public synchronized void addListener(SessionAdapter listener) {
		listeners.add(listener);
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getFileCount() {
		return fileCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSender() {
		return session.isOutgoing() ? localName : session.getPeer();
	}

	public String getRecipient() {
		return session.isOutgoing() ? session.getPeer() : localName;
	}

	/** @return the address of the peer's end of the data connection, once known */
	public InetSocketAddress getEndpoint() {
		return endpoint;
	}

	/** @return the data connection, once made */
	public Socket getConnection() {
		return connection;
	}

	/** Has the sender wait for the connection on the first free port of the range. */
	public void setPortRange(int lowPort, int highPort) {
		this.lowPort = lowPort;
		this.highPort = highPort;
	}

	/** Offers the files to the peer. */
	public void invite() throws IOException {
		String host = localName.substring(localName.indexOf('@') + 1, localName.lastIndexOf(':'));
		for (int port = lowPort; server == null; port++) {
			try {
				server = new ServerSocket(port, 1, InetAddress.getByName(host));
			} catch (IOException e) {
				if (port >= highPort) {
					throw e;
				}
			}
		}
		String offer = fileCount + " " + fileSize + " " + host + " " + server.getLocalPort() + "\n" + fileName + "\n" + description;
		try {
			session.start(new SessionDescription(OFFER, offer));
		} catch (Exception e) {
			server.close();
			throw new IOException(e.toString());
		}
	}

	/** Accepts the peer's offer and dials the address it gives. */
	public void accept() throws IOException {
		try {
			session.accept(session.getDescription());
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		connectLater();
	}

	public void decline() throws IOException {
		try {
			session.reject(Response.DECLINE);
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/** Withdraws the offer, or ends the session and its connection. */
	public void cancel() throws IOException {
		try {
			session.terminate();
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			closeServer();
		}
	}

	private void closeServer() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
	}

	/** Makes the data connection on a thread of its own: the sender waits for it, the receiver dials. */
	private void connectLater() {
		Thread connecting = new Thread("connect " + session.getPeer()) {
			public void run() {
				try {
					if (session.isOutgoing()) {
						server.setSoTimeout(30000);
						connection = server.accept();
						endpoint = (InetSocketAddress) connection.getRemoteSocketAddress();
					} else {
						connection = new Socket(endpoint.getAddress(), endpoint.getPort());
					}
					fire(3, null);
				} catch (IOException e) {
					fire(4, e);
				} finally {
					closeServer();
				}
			}
		};
		connecting.setDaemon(true);
		connecting.start();
	}

	/** Tells the listeners: 0 accepted, 1 declined, 2 canceled, 3 connected, 4 connect failed, 5 disconnected. */
	private void fire(int kind, Exception e) {
		AttributedPropertyMap event = new AttributedPropertyMap(this);
		if (e != null) {
			event.put(EXCEPTION, e);
		}
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			SessionAdapter listener = (SessionAdapter) all[i];
			switch (kind) {
			case 0:
				listener.onAccepted(event);
				break;
			case 1:
				listener.onDeclined(event);
				break;
			case 2:
				listener.onCanceled(event);
				break;
			case 3:
				listener.onConnected(event);
				break;
			case 4:
				listener.onConnectFailed(event);
				break;
			default:
				listener.onDisconnected(event);
			}
		}
	}

	public String toString() {
		return "transfer of " + fileName + " from " + getSender() + " to " + getRecipient();
	}

	/** What the session tells of the offer. */
	private class Negotiation extends com.bravirel.core.sip.event.SessionAdapter {
		public void stateChanged(Session s, SessionState state) {
			if (state == SessionState.ESTABLISHED && session.isOutgoing()) {
				fire(0, null);
				connectLater();
			}
		}

		public void sessionFailed(Session s, Response response) {
			closeServer();
			fire(response.getStatusCode() == Response.REQUEST_TERMINATED ? 2 : 1, null);
		}

		public void sessionError(Session s, String reason) {
			closeServer();
			fire(4, new IOException(reason));
		}

		public void sessionCancelled(Session s) {
			fire(2, null);
		}

		public void sessionTerminated(Session s) {
			fire(connection != null ? 5 : 2, null);
		}
	}
}
