package com.bravirel.core.net.source;

/**
 * Where a session's data comes from, known by name.
 */
public interface Source {
    String getName();
}
