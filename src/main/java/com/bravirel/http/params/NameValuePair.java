/*
 * Holds one name and value pair as given, and offers read-only views of the value: a comparison
 * against a fixed marker string, lenient integer parsing, and splitting into trimmed tokens.
 */
package com.bravirel.http.params;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class NameValuePair {
    private String name;
    private String value;
    /**
     * This shared flag is also read by ParamWriter; when it is set, splitValues returns before
     * taking any token.
     */
    public static boolean enabled = false;
    private static final String marker;

    static {
        // The literal is stored XOR-masked with a repeating five-value key.
        int[] key = {15, 88, 78, 1, 113};
        char[] chars = "".toCharArray();
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= key[i % 5];
        }
        marker = new String(chars).intern();
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isMarker() {
        // A null value gives false, because equals never matches null.
        return marker.equals(this.value);
    }

    public int toInt() {
        try {
            // Any value that parseInt rejects, such as "12a", null or "3000000000" (outside the
            // int range), yields 0 instead of an exception.
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List splitValues() {
        boolean enabled = NameValuePair.enabled;
        List values = new LinkedList();
        StringTokenizer stringTokenizer = new StringTokenizer(this.value, "");
        while (stringTokenizer.hasMoreTokens()) {
            try {
                if (enabled) {
                    break;
                }
                // Each token is trimmed, so " a " becomes "a", and the list keeps the tokens in
                // their original order.
                values.add(stringTokenizer.nextToken().trim());
            } catch (NumberFormatException e) {
                throw e;
            }
        }
        return values;
    }

    public String toString() {
        // A null name or value is appended as the text "null".
        return new StringBuffer().append(this.name).append("").append(this.value).toString();
    }
}
