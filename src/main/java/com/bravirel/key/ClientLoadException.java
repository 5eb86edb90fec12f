package com.bravirel.key;

/**
 * A client class could not be loaded.
 */
public class ClientLoadException extends RuntimeException {

    public ClientLoadException(String message) {
        super(message);
    }
}
