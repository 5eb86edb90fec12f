package com.bravirel.archive;

/**
 * A service of an {@link Endpoint}, known by its type (the service family).
 */
public interface Channel {
    int getType();
}
