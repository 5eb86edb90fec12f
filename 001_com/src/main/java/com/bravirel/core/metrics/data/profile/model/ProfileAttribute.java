package com.bravirel.core.metrics.data.profile.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One numbered container of a profile and the items it holds, each a key with
 * its value.
 */
public class ProfileAttribute {
    private final int field;
    private final Map items = new LinkedHashMap();

    public ProfileAttribute(int field) {
        this.field = field;
    }

    public int getField() {
        return field;
    }

    /** @return the items, value by key */
    public Map getItems() {
        return items;
    }

    public String toString() {
        return field + "=" + items;
    }
}
