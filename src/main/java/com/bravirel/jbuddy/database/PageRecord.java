package com.bravirel.jbuddy.database;

/**
 * An entry of an address book: named values under a key.
 */
public interface PageRecord {

    String getValue(String column);

    /** @return the key of the entry */
    String getLabel();

    /** @return the key of the entry */
    String getKey();
}
