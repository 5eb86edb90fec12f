/*
 * Reads the first name=value pair of a cookie definition; the attributes after the first semicolon
 * are ignored.
 */
package com.bravirel.http.common;

/**
 * A cookie read from its definition, {@code name=value; attribute=value; ...}.
 */
public class Cookie {
    private String name;
    private String value;

    public static Cookie parse(String definition) throws Exception {
        int end = definition.indexOf(';');
        String pair = end == -1 ? definition : definition.substring(0, end);
        int equals = pair.indexOf('=');
        // indexOf gives -1 when there is no '=' and 0 when it comes first, so both throw; an empty
        // value passes.
        if (equals < 1) {
            throw new IllegalArgumentException(definition);
        }
        Cookie cookie = new Cookie();
        // For "id = 42; Path=/" the pair "id = 42" trims to name "id" and value "42".
        cookie.name = pair.substring(0, equals).trim();
        cookie.value = pair.substring(equals + 1).trim();
        return cookie;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
