package com.bravirel.archive;

import java.io.IOException;

/**
 * Direct-connection details of a user: the name of what the peer offers.
 */
public class Extensions {
    private final String target;

    public Extensions(String target) {
        this.target = target;
    }

    public Extensions(ByteReader reader) throws IOException {
        this(reader.readShortLengthStringTerminated(false));
    }

    public String getTarget() {
        return target;
    }
}
