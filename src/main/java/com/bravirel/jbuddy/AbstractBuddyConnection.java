package com.bravirel.jbuddy;

import com.bravirel.messaging.Message2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the methods to support reading, adding and removing buddies on the
 * buddy, deny and permit lists.  Each change is first offered to the matching
 * <CODE>allow...</CODE> hook and is only applied to the local lists when the hook
 * accepts it.
 * <p>
 * All methods implemented by this class are synchronized in order ensure that the
 * operations performed by the methods is run in serial.
 *
 * @see Buddy
 * @see ClientConnection
 */
public abstract class AbstractBuddyConnection extends ClientConnection {
	public static boolean bypassFlag;
	protected boolean permitSyncPending = false;
	protected Object notifyLock;
	private static final String[] messages;

	/** Creates a disconnected instance of this connection. */
	public AbstractBuddyConnection(IGateway source, Message2 loginMsg) {
		super(source, loginMsg);

		notifyLock = new Object();
	}

	/** Creates a disconnected instance of this connection. */
	public AbstractBuddyConnection(IGateway source, int permitMode) {
		super(source, permitMode);

		notifyLock = new Object();
	}

    /**
     * Connects to the server at the given host and port and then starts a session on it.
     *
     *  @see ClientConnection
     *
     *  @return true once the connection and the session have been started
     */
	public boolean connect(String serverHost, int serverPort) throws IOException {
		// clear our buddy list skeletons
		clearBuddies(false);

		// connect
		super.connect(serverHost, serverPort);
		// start a session
		startSession(serverHost, serverPort);

		return true;
	}

	/** Wakes up a thread which is waiting on this connection. */
	protected synchronized void signalWaiters(boolean waitForAck) {
		synchronized (notifyLock) {
			notifyLock.notify();
		}
	}

    /**
     * Returns a handle to the <CODE>Buddy</CODE> with the matching screen name.
     * This method searches for the buddy based on the group list which has been
     * associated with the buddy.
     *
     *  @param name buddy's screen name
     *
     *  @return the <CODE>Buddy</CODE> having the screen name in the first group found,
     *          or null if buddy not found in group list
     */
	protected Buddy findBuddy(String name) {
		Enumeration groups = allBuddies.getAllGroupsForBuddy(name);

		while (true) {
			if (!groups.hasMoreElements())
				return null;
			else {
				String group = (String) groups.nextElement();

				return (Buddy) allBuddies.getBuddyInGroup(group, name);
			}
		}
	}

	/**
	 * Returns a list of all buddies having the screen name associated with the
	 * parameter <EM>name</EM>.
	 *
	 * @param name  the screen name of the buddy to be returned
	 *
	 * @return a <CODE>List</CODE> containing all the buddies found in all the groups with the given name.
	 */
	protected List getBuddiesInAllGroups(String name) {
		// returned list of buddies, each in a group
		List buddies = new LinkedList();

		Enumeration groups = allBuddies.getAllGroupsForBuddy(name);

		while (groups.hasMoreElements()) {
			String group = (String) groups.nextElement();

			// add this buddy
			buddies.add(allBuddies.getBuddyInGroup(group, name));
		}

		return buddies;
	}

    /**
     * This must be implemented in order to control and deploy whether a buddy
     * added to this session will be permitted or not.  The application must implement this
     * method in order to add a buddy to the buddy list on the session once online.
     *
     *  @see #addBuddy
     *
     *  @param name buddy's screen name
     *  @param nick buddy's data nickname
     *  @param group buddy's group to be added to buddy list
     *
     *  @return <CODE>true</CODE> if the buddy is added to this session
     *  @throws IOException  if the operation has failed
     */
	protected boolean allowAddBuddy(String name, String nick, String group) throws IOException {
		return false;
	}

	/**
	 * This must be implemented in order to control and deploy whether a buddy added to this
	 * session of type <EM>deny</EM> will be permitted or not.  The subclass must implement
	 * this method in order to add a buddy to the deny list on the session once online.
	 *
	 * @param name  the screen name
	 * @param nick  the display nick
	 * @param group  the group
	 *
	 * @return <CODE>true</CODE> if the buddy was allowed to be added
	 *
	 * @throws IOException  if the operation failed
	 */
	protected boolean allowAddDeny(String name, String nick, String group) throws IOException {
		return false;
	}

	/**
	 * This must be implemented in order to control and deploy whether a buddy added to this
	 * session of type <EM>permit</EM> will be permitted or not.  The subclass must implement this
	 * method in order to add a buddy to the permit list on the session once online.
	 *
	 * @param name  the screen name
	 * @param nick  the display nick
	 * @param group  the group
	 *
	 * @return <CODE>true</CODE> if the buddy will be added to this session.
	 *
	 * @throws IOException  if the operation failed
	 */
	protected boolean allowAddPermit(String name, String nick, String group) throws IOException {
		return false;
	}

    /**
     * This must be overriden to start the session in order to connect to the server.
     *
     *  @see #connect
     *
     *  @param server host name of the host
     *  @param port port to connect
     *  @throws IOException if there was an error trying to connect
     */
	protected abstract void startSession(String server, int port) throws IOException;

	/**
	 * This must be overriden to handle the case where the connection has been disconnected.
	 *
	 * @throws IOException  if the operation failed
	 */
	protected void onDisconnected() throws IOException {
	}

    /**
     * This must be implemented in order to control and deploy whether a buddy being
     * removed from this session will be permitted or not.  The application must implement this
     * method in order to remove a buddy from the buddy list on the session once online.
     *
     *  @see #removeBuddy
     *
     *  @param name buddy's screen name
     *  @param group buddy's group to be removed from buddy list
     *
     *  @return <CODE>true</CODE> if the buddy is removed from this session
     *
     *  @throws IOException if the operation has failed
     */
	protected boolean allowRemoveBuddy(String name, String group) throws IOException {
		return false;
	}

	/**
	 * This must be implemented in order to control and deploy whether a buddy being removed from
	 * this session will be permitted or not.  The subclass must implement this method in order
	 * to remove a buddy from the deny list on the session once online.
	 *
	 * @param name  the screen name of the buddy
	 * @param group  the group which the buddy belongs
	 *
	 * @return <CODE>true</CODE> if the buddy is removed from the deny list
	 *
	 * @throws IOException  if this operation failed
	 */
	protected boolean allowRemoveDeny(String name, String group) throws IOException {
		return false;
	}

	/**
	 * This must be implemented in order to control and deploy whether a buddy being removed from
	 * this session will be permitted or not.  The subclass must implement this method in order to
	 * remove a buddy from the permit list on the session once online.
	 *
	 * @param name  the screen name of the buddy
	 * @param group  the group which the buddy belongs
	 *
	 * @return <CODE>true</CODE> if the buddy is removed from the permit list
	 *
	 * @throws IOException  if this operation failed
	 */
	protected boolean allowRemovePermit(String name, String group) throws IOException {
		return false;
	}

    /**
     * This must be implemented in order to control and deploy whether the user may change their
     * nickname in the appropriate way for this protocol.  The application must either implement this
     * method in order to accept or disallow calls to <CODE>setNickName</CODE> when online.
     *
     *  @see #setNickName
     *
     *  @param newNick the new nick name to set for this buddy
     *
     *  @return <CODE>true</CODE> if allowed to change this nickname
     *  @throws IOException  if an error was encountered
     */
	protected boolean allowNickNameChange(String newNick) throws IOException {
		return true;
	}

	/**
	 * This must be implemented in order to control and deploy whether the user may change the
	 * permit mode in the appropriate way for this protocol.  The application must either implement
	 * this method in order to accept or disallow calls to <CODE>setPermitMode</CODE> when online.
	 *
	 * @see #setPermitMode
	 *
	 * @param mode  the permit mode
	 *
	 * @return <CODE>true</CODE> if this operation was allowed
	 *
	 * @throws IOException  if the operation failed
	 */
	protected boolean allowPermitModeChange(int mode) throws IOException {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean addBuddy(String name, String nick, String group) throws IOException {
		updateBuddies();

		// ignore this buddy if it exists in the group
		if (null != getBuddyList().getBuddyInGroup(group, name))
			return false;

		// prevent adding buddies unless allowed
		if (!allowAddBuddy(name, nick, group))
			return false;

		// this buddy is not in the list so add it
		super.addBuddy(name, nick, group);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean addBuddyToList(IBuddy buddy, IBuddyList buddies) throws IOException {
		// force our buddies to update
		this.updateBuddies();

		// ignore this buddy if it exists in the list
		if (null != buddies.getBuddyInGroup(buddy.getGroup(), buddy.getName()))
			return false;

		// check to allow addition
		switch (buddies.getListType()) {
			case 1:
				if (!allowAddBuddy(buddy.getName(), buddy.getNickName(), buddy.getGroup()))
					return false;
				break;

			case 3:
				if (!allowAddDeny(buddy.getName(), buddy.getNickName(), buddy.getGroup()))
					return false;
				break;

			case 2:
				if (!allowAddPermit(buddy.getName(), buddy.getNickName(), buddy.getGroup()))
					return false;
				break;

			default:
				return false;
		}

		// add to the buddies list
		super.addBuddyToList(buddy, buddies);

		// addition has succeeded
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean addDeny(String name, String nick, String group) throws IOException {
		this.updateBuddies();

		// ignore this buddy if it exists in the group list
		if (null != getDenyList().getBuddyInGroup(group, name))
			return false;

		// prevent adding buddies unless allowed
		if (!allowAddDeny(name, nick, group))
			return false;

		// this buddy is not in the list so add it
		super.addDeny(name, nick, group);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean addPermit(String name, String nick, String group) throws IOException {
		// update the buddy list
		updateBuddies();

		// ignore this buddy if it exists in the group list
		if (null != getPermitList().getBuddyInGroup(group, name))
			return false;

		// prevent adding buddies unless allowed
		if (!allowAddPermit(name, nick, group))
			return false;

		// this buddy is not in the list so add it
		super.addPermit(name, nick, group);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	protected synchronized void disconnectSession(boolean remoteDisconnect) {
		if (!isConnected())
			return;

		super.disconnectSession(remoteDisconnect);

		try {
			onDisconnected();
		}

		catch (IOException err) {
		}

		// report the disconnection
		if (!remoteDisconnect)
			fireEvent(messages[0], null);
	}

    /**
     * {@inheritDoc}
     */
	public synchronized boolean removeBuddy(String name, String group) throws IOException {
		updateBuddies();

		// if not found in the group list, ignore the removal
		if (null == getBuddyList().getBuddyInGroup(group, name))
			return false;

		// check buddy list
		if (!allowRemoveBuddy(name, group))
			return false;

		// remove it from the list
		super.removeBuddy(name, group);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean removeBuddyFromList(IBuddy buddy, IBuddyList buddies) throws IOException {
		// force our buddies to update
		updateBuddies();

		// ignore this buddy if it is not in the list
		if (null == buddies.getBuddyInGroup(buddy.getGroup(), buddy.getName()))
			return false;

		// check to allow removal
		switch (buddies.getListType()) {
			case 1:
				if (!allowRemoveBuddy(buddy.getName(), buddy.getGroup()))
					return false;
				break;

			case 3:
				if (!allowRemoveDeny(buddy.getName(), buddy.getGroup()))
					return false;
				break;

			case 2:
				if (!allowRemovePermit(buddy.getName(), buddy.getGroup()))
					return false;
				break;

			default:
				return false;
		}

		// remove from the buddies list
		super.removeBuddyFromList(buddy, buddies);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean removeDeny(String name, String group) throws IOException {
		updateBuddies();

		// if not found in the group list, ignore the removal
		if (null == getDenyList().getBuddyInGroup(group, name))
			return false;

		// prevent removing buddies unless allowed
		if (!allowRemoveDeny(name, group))
			return false;

		// remove it from the list
		super.removeDeny(name, group);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean removePermit(String name, String group) throws IOException {
		updateBuddies();

		// if not found in the group list, ignore the removal
		if (null == getPermitList().getBuddyInGroup(group, name))
			return false;

		// prevent removing buddies unless allowed
		if (!allowRemovePermit(name, group))
			return false;

		// remove it from the list
		super.removePermit(name, group);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean setNickName(String newNick) throws IOException {
		try {
			// check allowance of the nickname change
			if (!allowNickNameChange(newNick))
				return false;

			// if successful, then set the nickname
			super.setNickName(newNick);

			return true;
		}

		catch (IOException err) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean setPermitMode(int mode) {
		try {
			// check allowance of the permit mode change
			if (!allowPermitModeChange(mode))
				return false;

			// if successful, then set the permit mode
			super.setPermitMode(mode);

			// if not online...
			if (!isOnline())
				// mark sync as pending
				permitSyncPending = true;
		}

		catch (IOException err) {
			return false;
		}


		return true;
	}

    /**
     * {@inheritDoc}
     */
	protected synchronized void handleStateChange(boolean state) {
		super.handleStateChange(state);

		if (state && permitSyncPending) {
			// clear flag
			permitSyncPending = false;

			try {
				// push the pending permit mode
				allowPermitModeChange(this.getPermitMode());
			}

			catch (IOException err) {
				errorHandler.handleException(new IOException(messages[1] + state + messages[2] + err.getMessage()));
			}
		}
		else if (!state)
			permitSyncPending = false;
	}

	// decodes the message strings
	static {
		String[] ss = new String[3];
		String[] encoded = { "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 109;
						break;
					case 1:
						key = 48;
						break;
					case 2:
						key = 73;
						break;
					case 3:
						key = 24;
						break;
					default:
						key = 78;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			ss[n] = (new String(chars)).intern();
		}
		messages = ss;
	}


} // [AbstractBuddyConnection]
