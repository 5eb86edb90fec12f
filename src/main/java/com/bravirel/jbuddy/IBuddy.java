package com.bravirel.jbuddy;

/**
 * A user on a buddy, permit or deny list, or in a chat room.
 */
public interface IBuddy {

    String getName();

    String getNickName();

    String getGroup();

    String getProperty(String key);
}
