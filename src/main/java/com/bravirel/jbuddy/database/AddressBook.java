package com.bravirel.jbuddy.database;

import java.sql.SQLException;

/**
 * The address book of one user: records by key.
 */
public interface AddressBook {

    /** @return what the book is kept in */
    Object getIdentity();

    /** @return the user whose book it is */
    String getOwner();

    boolean contains(String key) throws SQLException;

    void add(PageRecord record) throws SQLException;

    void update(PageRecord record) throws SQLException;

    void remove(String key) throws SQLException;
}
