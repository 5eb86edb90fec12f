package com.bravirel.jbuddy;

import com.bravirel.jbuddy.database.AddressBook;
import com.bravirel.jbuddy.database.AddressBookProvider;

import java.io.IOException;

/**
 * The ILcsClient interface represents a messaging client with login name,
 * security, conversation and address book functionality.
 */
public interface ILcsClient extends IClient {

    /**
     * Sets the login name.
     * @param loginName the login name
     */
    void setLoginName(String loginName);

    /**
     * Returns the login name.
     * @return the login name
     */
    String getLoginName();

    /**
     * Sets the secure mode.
     * @param secure the secure setting
     * @param persist the second secure setting
     */
    void setSecure(boolean secure,boolean persist);

    /**
     * Returns whether secure mode is set.
     * @return true if secure mode is set, otherwise false
     */
    boolean isSecure();

    /**
     * Ends the conversation with buddyName.
     * @param buddyName the buddy whose conversation is ended
     */
    void endConversation(String buddyName);

    /**
     * Retrieves the AddressBookProvider for this client.
     * @return AddressBookProvider for this client
     */
    AddressBookProvider getAddressBookProvider();

    /**
     * Sets the AddressBookProvider for this client.
     * @param abp AddressBookProvider for this client
     */
    void setAddressBookProvider(AddressBookProvider abp);

    /**
     * Retrieves the AddressBook for this client.
     * @return AddressBook for this client
     * @throws java.lang.Exception if there is an error retrieving the AddressBook
     */
    AddressBook getAddressBook() throws Exception;

    /**
     * Resolves the specified buddy name to a set of zero or more <code>IBuddy</code> objects.
     * 
     * @param buddyName (required) the name/identifier of the buddy on its protocol network
     * @return zero or more IBuddy objects resolved from buddyName
     * @throws IOException if an I/O error occurs
     * @see IBuddy
     */
    IBuddy[] resolveBuddies(String buddyName) throws IOException;
}
