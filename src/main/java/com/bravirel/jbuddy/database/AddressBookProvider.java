package com.bravirel.jbuddy.database;

import java.sql.SQLException;

/**
 * Keeps the address books of users.
 */
public interface AddressBookProvider {

    /** @return the address book of the user, made when there is none */
    AddressBook findPage(String owner) throws SQLException;
}
