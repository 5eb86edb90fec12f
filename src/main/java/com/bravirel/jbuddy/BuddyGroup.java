package com.bravirel.jbuddy;

import com.bravirel.net2.ProtocolUtil;

import java.util.Vector;

/**
 * Maintains an ordered list of buddies associated with a named group (or
 * category)
 */

class BuddyGroup extends Vector {

	private String name;

	BuddyGroup(String name) {
		setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return getName();
	}

	public void setGroupName(String name) {
		setName(name);
	}

	public void addBuddy(Buddy buddy) {
		addElement(buddy);
	}

	public void clear() {
		removeAllElements();
	}

	public void clearBuddies() {
		clear();
	}

	/*
	 * Removes the buddy with exactly the given name and returns it, or null if
	 * there is none
	 */
	public Buddy removeBuddyByName(String name) {
		int size = size();
		boolean found = false;
		Buddy buddy = null;
		int i;
		for (i = 0; i < size; i++) {
			buddy = (Buddy) elementAt(i);
			if (name.equals(buddy.getName())) {
				found = true;
				break;
			}
		}
		if (found) {
			removeElementAt(i);
			return buddy;
		}
		return null;
	}

	public Buddy removeBuddy(String name) {
		return removeBuddyByName(name);
	}

	public Buddy removeBuddy(Buddy buddy) {
		String name = buddy.getName();
		return removeBuddyByName(name);
	}

	/**
	 * Finds a buddy in this group based on name alone
	 */
	public Buddy findBuddy(String otherBuddyName) {
		Buddy buddy;
		int prot = -1, newprot;
		String normalizedName = otherBuddyName;
		int size = size();
		for (int i = 0; i < size; i++) {
			buddy = (Buddy) elementAt(i);
			newprot = buddy.getProtocol();
			if (newprot != prot) {
				normalizedName = ProtocolUtil.normalizeName(newprot,
						otherBuddyName);
				prot = newprot;
			}
			if (buddy.getName().equals(normalizedName))
				return buddy;
		}
		return null;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof BuddyGroup))
			return false;
		BuddyGroup grp = (BuddyGroup) obj;
		return name.equals(grp.name);
	}

}
