package com.bravirel.jbuddy;

import java.util.Enumeration;

/**
 * A list of buddies in named groups: the buddy list (type 1), the permit list
 * (type 2) or the deny list (type 3).
 */
public interface IBuddyList {

    IBuddy[] getBuddies();

    int getListType();

    /** @return the buddy of the group with the name, or null */
    IBuddy getBuddyInGroup(String group, String name);

    /** @return the names of the groups that hold a buddy of the name */
    Enumeration getAllGroupsForBuddy(String name);
}
