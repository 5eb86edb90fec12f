/*
 * Extends IClient with secure-mode control and a sendConfigToServer call that may throw
 * IOException.
 */
package com.bravirel.jbuddy;

import java.io.IOException;

public interface IIcqClient extends IClient
{

    public abstract boolean isSecure();

    public abstract void setSecure(boolean secure, boolean persist);

    public abstract void sendConfigToServer() throws IOException;

}
