package com.bravirel.net2;

public class TextUtil {
    public static boolean ready;

    /**
     * Pads the text with spaces on the right up to the given length.
     */
    public static String pad(String text, int length) {
        StringBuffer buffer = new StringBuffer(text);
        while (buffer.length() < length) {
            buffer.append(' ');
        }
        return buffer.toString();
    }
}
