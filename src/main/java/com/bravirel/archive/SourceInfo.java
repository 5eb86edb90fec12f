package com.bravirel.archive;

import java.io.IOException;

/**
 * The text a user publishes with the info block (sub-record 2).
 */
public class SourceInfo {
    private final String text;

    public SourceInfo(ByteReader reader) throws IOException {
        text = reader.available() > 0 ? reader.readShortLengthStringTerminated(false) : "";
    }

    public String getText() {
        return text;
    }
}
