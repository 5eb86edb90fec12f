package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.io.IOException;

/**
 * A message of a given type carrying a text; its detail is the text's encoded
 * length.
 */
public abstract class TypedMessage {
    private final int typeCode;
    private final String value;
    private final int detail;

    TypedMessage(int typeCode, String value) throws IOException {
        this.typeCode = typeCode;
        this.value = value;
        this.detail = value.getBytes(Utils.defaultEncoding).length;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getDetail() {
        return detail;
    }

    public String getValue() {
        return value;
    }
}
