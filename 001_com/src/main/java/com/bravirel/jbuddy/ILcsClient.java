package com.bravirel.jbuddy;

import com.bravirel.jbuddy.lcs.IAddressBook;
import com.bravirel.jbuddy.lcs.IAddressBookProvider;

import java.io.IOException;

public interface ILcsClient extends IClient
{

    public abstract void setLoginName(String s);

    public abstract String getLoginName();

    public abstract void setSecure(boolean flag, boolean flag1);

    public abstract boolean isSecure();

    public abstract void endConversation(String s);

    public abstract IAddressBookProvider getAddressBookProvider();

    public abstract void setAddressBookProvider(IAddressBookProvider iaddressbookprovider);

    public abstract IAddressBook getAddressBook() throws Exception;

    public abstract IBuddy[] resolveBuddies(String s) throws IOException;
}
