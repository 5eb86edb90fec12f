/*
 * Extends IClient with secure-mode control, away-message requests, sending configuration to the
 * server, warning users and reading a warning percent.
 */
package com.bravirel.jbuddy;

import java.io.IOException;

public interface IAimClient extends IClient
{

    public abstract boolean isSecure();

    public abstract void setSecure(boolean secure, boolean persist);

    public abstract void requestAwayMessage(String s) throws IOException;

    public abstract void sendConfigToServer() throws IOException;

    public abstract void warnUser(String s, boolean flag) throws IOException;

    public abstract int getWarningPercent();
}
