package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import java.io.IOException;

/**
 * A 64-bit number of the second mode.
 */
public class ModeTwoLongMessage extends LongMessage {
    public ModeTwoLongMessage(long value) {
        super(value);
    }

    ModeTwoLongMessage(ByteReader r) throws IOException {
        super(r);
    }
}
