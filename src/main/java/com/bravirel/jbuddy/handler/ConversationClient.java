package com.bravirel.jbuddy.handler;

import com.bravirel.jbuddy.IClient;

/**
 * A client of protocol 80.
 */
public interface ConversationClient extends IClient {

    void endConversation(String name);
}
