/*
 * Declares buddy-list operations beyond IBuddyList: attaching a ClientConnection, name-based
 * lookup, adding, replacing and removing buddies, and status.
 */
package com.bravirel.jbuddy;

public interface ExtendedBuddyList extends IBuddyList
{
	public abstract void attachSession(ClientConnection client);

	public abstract boolean containsBuddyName(String name);

	public abstract String getOwnerName();

	public abstract boolean addNamedBuddy(String name, IBuddy buddy);

	public abstract void clearBuddies();

	public abstract int indexOfBuddy(IBuddy buddy);

	/**
	 * Takes the old entry by name and the replacement as an IBuddy.
	 */
	public abstract IBuddy replaceBuddy(String oldName, IBuddy newBuddy);

	public abstract boolean removeBuddyByName(String name);

	public abstract void setStatus(int status);

	public abstract String getStatusText();

}
