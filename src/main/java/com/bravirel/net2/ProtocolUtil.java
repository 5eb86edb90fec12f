package com.bravirel.net2;

/**
 * Protocol names, and buddy names in the form each protocol compares them.
 */
public class ProtocolUtil {

    public static String getProtocolName(int protocol) {
        return "protocol " + protocol;
    }

    /**
     * @return the name without spaces, in lower case
     */
    public static String normalizeName(int protocol, String name) {
        StringBuffer normal = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isWhitespace(c)) {
                normal.append(Character.toLowerCase(c));
            }
        }
        return normal.toString();
    }
}
