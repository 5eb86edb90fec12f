package com.bravirel.jbuddy;

import com.bravirel.net2.ProtocolUtil;

import java.util.Vector;

/**
 * A named group of buddies.
 */
class BuddyGroup extends Vector {

    private String groupName;

    BuddyGroup(String groupName) {
        setGroupName(groupName);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String s) {
        groupName = s;
    }

    public void addBuddy(Buddy buddy) {
        addElement(buddy);
    }

    public void clearBuddies() {
        removeAllElements();
    }

    public Buddy removeBuddy(String buddyName) {
        boolean b = AbstractBuddyConnection.bypassFlag;
        int i = 0;
        int maxi = size();
        boolean foundBuddy = false;
        Buddy buddy = null;

        while (i < maxi) {
            buddy = (Buddy)elementAt(i);
            if (!b) {
                if (buddyName.equals(buddy.getName())) {
                    foundBuddy = true;
                    if (!b) {
                        break;
                    }
                }
                i++;
            }
            if (b) break;
        }

        if (foundBuddy) {
            removeElementAt(i);

            return buddy;
        }

        return null;
    }

    public Buddy removeBuddy(Buddy buddy) {
        return removeBuddy(buddy.getName());
    }

    public Buddy findBuddy(String buddyName1) {
        boolean b = AbstractBuddyConnection.bypassFlag;
        int i = 0;
        int maxi = size();
        int protocol1 = -1;
        String buddyName = buddyName1;
        while (i < maxi) {
            Buddy buddy = (Buddy)elementAt(i);
            int protocol2 = buddy.getProtocol();
            int protocol = protocol2;
            if (!b) {
                // the name is normalized again only when the protocol changes
                if (protocol != protocol1) {
                    protocol1 = protocol2;
                    buddyName = ProtocolUtil.normalizeName(protocol2, buddyName1);
                }

                protocol = buddy.getName().equals(buddyName) ? 1 : 0;
            }
            if (protocol != 0) return buddy;
            i++;
            if (b) break;
        }

        return null;
    }

    public boolean equals(Object o) {
        boolean b = AbstractBuddyConnection.bypassFlag;
        Object o1 = o;
        if (!b) {
            if (!(o1 instanceof BuddyGroup)) {
                return false;
            }
            o1 = o;
        }
        BuddyGroup bg = (BuddyGroup)o1;
        return (groupName.equals(bg.groupName));
    }

}
