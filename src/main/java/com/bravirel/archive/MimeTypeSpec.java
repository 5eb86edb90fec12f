package com.bravirel.archive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content type: type, subtype and parameters.
 */
public class MimeTypeSpec {
    private final String type;
    private final String subtype;
    private final Map parameters = new LinkedHashMap();

    public MimeTypeSpec(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }
}
