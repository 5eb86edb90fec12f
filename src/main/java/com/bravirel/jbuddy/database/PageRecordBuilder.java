/*
 * Builds an address-book entry in memory: values are kept in a map by column name, and the label
 * given at construction serves as both label and key.
 */
package com.bravirel.jbuddy.database;

import java.util.HashMap;
import java.util.Map;

/**
 * An entry of an address book, filled in value by value.
 */
public class PageRecordBuilder implements PageRecord {
    private final String label;
    private final Map values = new HashMap();

    public PageRecordBuilder(String label) {
        this.label = label;
    }

    public void setValue(String column, String value) {
        values.put(column, value);
    }

    /**
     * Returns null for a column that was never set.
     */
    public String getValue(String column) {
        return (String) values.get(column);
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return label;
    }
}
