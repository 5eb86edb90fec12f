package com.bravirel.jbuddy.msn;

import com.bravirel.jbuddy.IMsnClient;
import com.bravirel.markup.Channel;

import java.io.IOException;

/**
 * The implementation of the required activity service.
 */
public class MsnActivityServiceImpl implements IMsnActivityService {
	/**
	 * Name of the class handed to the listener holder.
	 */
	private static final String className = decode(
		"");
	
	/**
	 * The service listeners that are notified about activity services.
	 */
	final Channel listeners;
	
	/**
	 * The client acting as the source of the service.
	 */
	final MsnClient client;
	
	/**
	 * The entire client sees one listener.
	 */
	final IMsnActivityServiceListener listenerProxy;
	
	/**
	 * Cached class loaded from {@link #className}.
	 */
	static Class listenerClass;
	
	/**
	 * Initializes a new activity service.
	 * @param client the client.
	 */
	MsnActivityServiceImpl(MsnClient client) {
		this.listeners = new Channel(
			(listenerClass = (listenerClass == null ? loadClass(className) : listenerClass)));
		this.listenerProxy = (IMsnActivityServiceListener)
			listeners.getDispatcher();
		this.client = client;
	}
	
	/**
	 * @return the associated client.
	 */
	public IMsnClient getClient() {
		return client;
	}
	
	/**
	 * Adds a service listener to this session in order to be notified about
	 * relevant events.
	 * @param listener the listener
	 */
	public void addActivityServiceListener(IMsnActivityServiceListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes a service listener from this session.
	 * @param listener the listener.
	 */
	public void removeActivityServiceListener(IMsnActivityServiceListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Creates a new activity session by attempting to connect 
	 * to the party sitting at machine, listening on port for input from name.
	 * @param machine the machine
	 * @param port the port
	 * @param name the peer name.
	 * @return the (connecting) activity session
	 * @throws IOException if it failed to connect.
	 */
	public IMsnActivitySession createSession(String machine, int port, String name) throws IOException {
		return client.createActivitySession(machine, port, name);
	}
	
	/**
	 * Notifies the activity service listeners that another
	 * party has initiated a conversation with this client.
	 * @param session the session
	 */
	void notifyInvitation(IMsnActivitySession session) {
		MsnActivityServiceEvent event = new MsnActivityServiceEvent(this);
		event.session  = session;
		listenerProxy.invitationReceived(event);
	}
	
	/**
	 * Loads the class of the given name.
	 * @param className the class name
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Decodes a stored string.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 84;
				break;
			case 3:
				key = 105;
				break;
			default:
				key = 7;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

}
