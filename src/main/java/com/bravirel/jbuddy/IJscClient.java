/*
 * Extends IClient with secure-mode control, user warnings and a warning percent, a reverse
 * IBuddyList, and resolving a name into an IBuddy array.
 */
package com.bravirel.jbuddy;

import java.io.IOException;

public interface IJscClient
    extends IClient
{

    public abstract void setSecure(boolean secure, boolean persist);

    public abstract boolean isSecure();

    public abstract void warnUser(String s, boolean flag)
        throws IOException;

    public abstract int getWarningPercent();

    public abstract IBuddyList getReverseList();

    public abstract IBuddy[] resolveBuddies(String name)
        throws IOException;
}
