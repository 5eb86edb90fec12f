/*
 * Contract for a chat conversation: a login name, a secure setting taking two flags, sending text
 * that may throw IOException, a status, and ending with a string.
 */
package com.bravirel.jbuddy.listeners;

import java.io.IOException;

public interface Conversation
{

	public abstract void setLoginName(String s);

	public abstract String getLoginName();

	public abstract void setSecure(boolean secure, boolean secureMode);

	public abstract boolean isSecure();

	public abstract void sendMessage(String s)
	    throws IOException;

	public abstract String getStatus();

	public abstract void endConversation(String s);
}
