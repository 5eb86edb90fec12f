/*
 * Keeps a list's buddies in named groups, held in a Vector in the order the groups were first
 * used; addNamedBuddy creates a group when its first buddy arrives. Buddy lookups go through
 * BuddyGroup.findBuddy, which normalizes the name for each buddy's protocol, while group names
 * must match exactly. The synchronized methods lock the list, and the nested calls among them
 * re-enter that lock.
 */
package com.bravirel.jbuddy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A buddy, permit or deny list of a client: buddies in named groups.
 */
class BuddyList implements ExtendedBuddyList {
    private final int listType;
    private final Vector groups = new Vector();
    private ClientConnection session;
    private int status;

    BuddyList(int listType) {
        this.listType = listType;
    }

    public synchronized IBuddy[] getBuddies() {
        Vector buddies = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            // The groups are flattened in order, so a buddy held in two groups appears twice;
            // indexOfBuddy counts positions in this array.
            buddies.addAll((BuddyGroup) groups.elementAt(i));
        }
        return (IBuddy[]) buddies.toArray(new IBuddy[buddies.size()]);
    }

    public int getListType() {
        return listType;
    }

    private BuddyGroup group(String name) {
        for (int i = 0; i < groups.size(); i++) {
            BuddyGroup group = (BuddyGroup) groups.elementAt(i);
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    public synchronized IBuddy getBuddyInGroup(String group, String name) {
        BuddyGroup buddies = group(group);
        return buddies == null ? null : buddies.findBuddy(name);
    }

    public synchronized Enumeration getAllGroupsForBuddy(String name) {
        Vector names = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            BuddyGroup group = (BuddyGroup) groups.elementAt(i);
            if (group.findBuddy(name) != null) {
                names.addElement(group.getName());
            }
        }
        return names.elements();
    }

    public void attachSession(ClientConnection client) {
        session = client;
    }

    public synchronized boolean containsBuddyName(String name) {
        return getAllGroupsForBuddy(name).hasMoreElements();
    }

    public String getOwnerName() {
        // Empty until a session is attached.
        return session == null ? "" : session.getName();
    }

    /**
     * Adds the buddy to its group unless the group holds the name already.
     */
    public synchronized boolean addNamedBuddy(String name, IBuddy buddy) {
        // The duplicate check covers only the buddy's own group, so one name may sit in several
        // groups; the cast below needs a Buddy.
        if (getBuddyInGroup(buddy.getGroup(), name) != null) {
            return false;
        }
        BuddyGroup group = group(buddy.getGroup());
        if (group == null) {
            group = new BuddyGroup(buddy.getGroup());
            groups.addElement(group);
        }
        group.addBuddy((Buddy) buddy);
        return true;
    }

    public synchronized void clearBuddies() {
        groups.removeAllElements();
    }

    public synchronized int indexOfBuddy(IBuddy buddy) {
        IBuddy[] buddies = getBuddies();
        for (int i = 0; i < buddies.length; i++) {
            // Compares by identity, not by name.
            if (buddies[i] == buddy) {
                return i;
            }
        }
        return -1;
    }

    public synchronized IBuddy replaceBuddy(String oldName, IBuddy newBuddy) {
        for (int i = 0; i < groups.size(); i++) {
            BuddyGroup group = (BuddyGroup) groups.elementAt(i);
            Buddy old = group.findBuddy(oldName);
            if (old != null) {
                // Only the first match in group order is replaced, and it keeps its position; the
                // new buddy is not checked against the names already in its group.
                group.setElementAt(newBuddy, group.indexOf(old));
                return old;
            }
        }
        return null;
    }

    public synchronized boolean removeBuddyByName(String name) {
        boolean removed = false;
        for (int i = 0; i < groups.size(); i++) {
            BuddyGroup group = (BuddyGroup) groups.elementAt(i);
            Buddy buddy = group.findBuddy(name);
            if (buddy != null) {
                // Each group loses at most its first match; removed takes the outcome of the last
                // group that held the name.
                removed = group.removeBuddy(buddy) != null;
            }
        }
        return removed;
    }

    synchronized boolean removeBuddy(String group, String name) {
        BuddyGroup buddies = group(group);
        Buddy buddy = buddies == null ? null : buddies.findBuddy(name);
        // False when the group is absent or holds no such name; other groups are left untouched.
        return buddy != null && buddies.removeBuddy(buddy) != null;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** @return the name of the status */
    public String getStatusText() {
        // The status stays 0 until setStatus is called.
        return ChatUtils.getProtocolName(status);
    }
}
