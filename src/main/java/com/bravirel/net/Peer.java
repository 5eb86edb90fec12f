package com.bravirel.net;

import com.bravirel.core.net.source.Source;
import java.io.IOException;

/**
 * The program a session serves: its current source, and how to find a source
 * by name again.
 */
public interface Peer {
    Source getSource();

    Resolver getResolver();

    interface Resolver {
        Source resolve(String name) throws IOException;
    }
}
