package com.bravirel.jbuddy;

/**
 * The application's side of the clients it administers: it is told of their
 * events and errors.
 */
public interface IGateway {

    void handleEvent(IClient client, String event, Object data);

    void handleException(Exception error);
}
