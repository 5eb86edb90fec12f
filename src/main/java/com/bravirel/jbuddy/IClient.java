package com.bravirel.jbuddy;

import java.io.IOException;

/**
 * A messaging client for one protocol network or service, created by
 * {@link IClientFactory} and administered by an {@link IGateway}.
 */
public interface IClient {

    /** @return the protocol type of the client */
    int getProtocol();

    /** @return the login name of the user */
    String getName();

    boolean connect(String host, int port) throws IOException;

    boolean isConnected();

    boolean isOnline();

    IBuddyList getBuddyList();

    IBuddyList getPermitList();

    IBuddyList getDenyList();

    boolean addBuddy(String name, String nick, String group) throws IOException;

    boolean addBuddyToList(IBuddy buddy, IBuddyList buddies) throws IOException;

    boolean addDeny(String name, String nick, String group) throws IOException;

    boolean addPermit(String name, String nick, String group) throws IOException;

    boolean removeBuddy(String name, String group) throws IOException;

    boolean removeBuddyFromList(IBuddy buddy, IBuddyList buddies) throws IOException;

    boolean removeDeny(String name, String group) throws IOException;

    boolean removePermit(String name, String group) throws IOException;

    boolean setNickName(String nick) throws IOException;

    boolean setPermitMode(int mode) throws IOException;

    int getPermitMode();

    /**
     * @return the chat-room service of the client
     * @throws IOException if the client has none
     */
    Object getConferenceService() throws IOException;

    boolean isSecure();

    void setSecure(boolean secure, boolean persist);

    void sendConfigToServer() throws IOException;
}
