package com.bravirel.core.metrics.data.profile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One numbered container of a profile and the items it holds, each a key with
 * its value.
 */
public class ProfileAttribute {
    private final int field;
    private final List items = new ArrayList();

    public ProfileAttribute(int field) {
        this.field = field;
    }

    public int getField() {
        return field;
    }

    /** @return the items, each a {@link java.util.Map.Entry} of key and value; a key may repeat */
    public List getItems() {
        return items;
    }

    public String toString() {
        return field + "=" + items;
    }
}
