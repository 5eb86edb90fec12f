/*
 * Maps encoding codes to Java charset names; code 1 also maps to US-ASCII, and codes out of range
 * fall back to ASCII.
 */
package com.bravirel.archive;

import java.io.UnsupportedEncodingException;

/**
 * Text encodings of the protocol: code 0 is ASCII, 2 is UCS-2 (big-endian) and
 * 3 is ISO-8859-1.
 */
public class Codec {
    private static final String[] CHARSETS = {"US-ASCII", "US-ASCII", "UTF-16BE", "ISO-8859-1"};

    /** The narrowest encoding code that holds the text. */
    public static int encodingOf(String text) {
        // Scans the text once: a char above 0xff returns 2 at once, and a char above 0x7f raises
        // the result to 3, so "café" gives 3 and pure ASCII gives 0.
        int code = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0xff) return 2;
            if (c > 0x7f) code = 3;
        }
        return code;
    }

    public static String pickCharset(String text) {
        return CHARSETS[encodingOf(text)];
    }

    public static byte[] encode(String text, int code) {
        return encode(text, charsetOf(code));
    }

    public static String decode(byte[] data, int code) {
        return decode(data, charsetOf(code));
    }

    public static byte[] encode(String text, String charset) {
        try {
            // An unsupported charset name falls back to the platform default encoding instead of
            // failing.
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    public static String decode(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    private static String charsetOf(int code) {
        return code >= 0 && code < CHARSETS.length ? CHARSETS[code] : CHARSETS[0];
    }
}
