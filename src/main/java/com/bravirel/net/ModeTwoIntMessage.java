package com.bravirel.net;

import com.bravirel.archive.ByteReader;
import java.io.IOException;

/**
 * A 32-bit number of the second mode, read from its raw body.
 */
public class ModeTwoIntMessage extends IntMessage {
    public ModeTwoIntMessage(int value) {
        super(value);
    }

    ModeTwoIntMessage(byte[] data) throws IOException {
        super(readerOf(data));
    }

    private static ByteReader readerOf(byte[] data) {
        ByteReader r = new ByteReader(data);
        r.useLittleEndian();
        return r;
    }
}
