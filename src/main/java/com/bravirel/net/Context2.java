package com.bravirel.net;

/**
 * What an event of the stored list came with.
 */
public class Context2 {
    private final Object source;

    public Context2(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
