/*
 * A packet type that adds only a fixed string form to FrameBase. Both constructors pass their
 * argument straight to the FrameBase constructor, and toString returns one constant string that is
 * built once when the class loads.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * Packet built on {@link FrameBase}.
 */
public class Frame extends FrameBase {


    /**
     * Built once by decode at class load and shared by every instance, so all frames print the
     * same text whatever their family.
     */
    private static final String TEXT = decode("");

    // ----------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------

    /**
     * Initiate with a specific code.
     *
     * @param family The code.
     */
    public Frame(int family) {
        super(family);
    }

    Frame(ByteReader r) throws IOException {
        super(r);
    }

    // ----------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------

    /**
     * Returns a brief name of the packet.
     */
    public String toString() {
        return TEXT;
    }

    /**
     * Restores an obfuscated text constant.
     */
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its position modulo 5: positions
        // 0, 5, 10 use 11, position 1 uses 7, and so on. The result is interned.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 112;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
