package com.bravirel.net;

/**
 * Takes what the authorization service ({@link PacketChannel}) receives: where
 * to connect next, an error, or the login key.
 */
public interface DataHandler {
    void onTopic(String host, int port, byte[] cookie);

    void onStatus(int code, String text);

    void onData(byte[] key);
}
