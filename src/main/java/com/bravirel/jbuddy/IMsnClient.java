package com.bravirel.jbuddy;

/**
 * A client of protocol 30.
 */
public interface IMsnClient extends IClient {

    void endConversation(String name);
}
