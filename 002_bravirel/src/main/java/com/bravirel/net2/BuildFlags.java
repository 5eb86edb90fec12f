package com.bravirel.net2;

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
}
