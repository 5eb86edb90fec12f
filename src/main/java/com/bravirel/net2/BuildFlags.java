package com.bravirel.net2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers of the package.
 */
public class BuildFlags {
    public static boolean enabled;
    public static boolean bypass;

    /**
     * Replaces every occurrence of {@code find} in {@code text}; an empty
     * {@code find} leaves the text as it is.
     */
    public static String replace(String text, String find, String with) {
        if (text == null || find.length() == 0) {
            return text;
        }
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        int index;
        while ((index = text.indexOf(find, start)) != -1) {
            buffer.append(text, start, index).append(with);
            start = index + find.length();
        }
        return buffer.append(text.substring(start)).toString();
    }

    /**
     * Splits the text at each separator; empty pieces are kept.
     */
    public static String[] split(String text, String separator) {
        List pieces = new ArrayList();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) != -1) {
            pieces.add(text.substring(start, index));
            start = index + separator.length();
        }
        pieces.add(text.substring(start));
        return (String[]) pieces.toArray(new String[0]);
    }

    /**
     * @return the text URL-encoded in UTF-8
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * @return the value with its %-escapes decoded; a '+' stays as it is
     */
    public static String decodeValue(String value) {
        try {
            return URLDecoder.decode(replace(value, "+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
