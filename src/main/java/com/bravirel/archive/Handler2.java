package com.bravirel.archive;

/**
 * Hands services of an endpoint on, by type.
 */
abstract class Handler2 {
    abstract void dispatch(int[] types);

    abstract void flush(Channel[] channels) throws java.io.IOException;
}
