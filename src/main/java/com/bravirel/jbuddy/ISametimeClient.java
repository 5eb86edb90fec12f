/*
 * Adds to IClient the ending of a conversation by name and the resolving of a name to buddies.
 */
package com.bravirel.jbuddy;

import java.io.IOException;

/**
 * A client of protocol 60.
 */
public interface ISametimeClient extends IClient {

    void endConversation(String name);

    IBuddy[] resolveBuddies(String name) throws IOException;
}
