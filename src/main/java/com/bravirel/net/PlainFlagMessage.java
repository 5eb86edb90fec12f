/*
 * A FlagMessage that read returns for KIND_FLAG frames when cipher is off. It reads and writes
 * exactly as its parent does.
 */
package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import java.io.IOException;

/**
 * A flag of an unscrambled session.
 */
public class PlainFlagMessage extends FlagMessage {
    public PlainFlagMessage(boolean value) {
        super(value);
    }

    PlainFlagMessage(ByteReader r) throws IOException {
        super(r);
    }
}
