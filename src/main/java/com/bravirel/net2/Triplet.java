package com.bravirel.net2;

import java.net.URL;

/**
 * A cached resource: where it was found and how long it may be kept.
 */
public class Triplet {
    public final URL url;
    public final long timeout;

    public Triplet(URL url, long timeout) {
        this.url = url;
        this.timeout = timeout;
    }
}
