/*
 * Builds IMessage objects for the supported client types, addressed either to a screen name on a
 * client or to a conference. Each factory method returns null instead of a message when the type
 * is unsupported or a required argument is null. Conference messages take the conference's client,
 * a fixed buddy name from STRINGS, and the conference's client name as owner. The constructor
 * always throws, so the class is used only through its static methods.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.richcontent.RichContent;

/**
 * General factory for creating message objects
 */

public final class IMessageFactory {

	// Encoded strings, decoded when the class is loaded
	private static final String[] STRINGS = { decode(""), decode("") };

	/**
	 * XORs each character with one of five keys chosen by its index modulo 5, so indexes 0 and 5
	 * share a key; the result is interned so equal texts share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 122;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public IMessageFactory() throws InstantiationException {
		throw new InstantiationException(STRINGS[0]);
	}
	
	public static IMessage factory(int protocol, IClient session, String screenName, RichContent message) throws Exception
 	{
		// Only the ten types that isSupportedType accepts produce a message; otherwise null is
		// returned, not an exception.
		if (isSupportedType(protocol) && session != null && screenName != null)
			return ChatMessage.create(session, protocol, screenName, message);
		return null;
	}

	public static IMessage factory(int protocol, IClient session, String screenName, String message) throws Exception
 	{
		if (isSupportedType(protocol) && session != null && screenName != null)
			return ChatMessage.create(session, protocol, screenName, message);
		return null;
	}
	
	public static IMessage factory(int protocol, IConference sender, RichContent message) throws Exception
	{
		if (isSupportedType(protocol) && sender != null)
		{
			// A conference message is addressed to a fixed buddy name, and the sender is recorded
			// through setOwner instead.
			String dummy = STRINGS[1];
			ChatMessage msg = ChatMessage.create(sender.getClient(), protocol, dummy, message);
			msg.setOwner(sender.getClientName());
			return msg;
		}
		return null;
	}

	public static IMessage factory(int protocol, IConference sender, String message) throws Exception
	{
		if (isSupportedType(protocol) && sender != null)
		{
			String dummy = STRINGS[1];
			ChatMessage msg = ChatMessage.create(sender.getClient(), protocol, dummy, message);
			msg.setOwner(sender.getClientName());
			return msg;
		}
		return null;
	}
	
	/**
	 * Any value not listed here, such as 3, falls through to false.
	 */
	private static boolean isSupportedType(int protocol)
 	{
		switch (protocol)
		{
			case 0:
			case 1:
			case 2:
			case 5:
			case 6:
			case 7:
			case 10:
			case 11:
			case 98:
			case 99:
				return true;
		}
		return false;
	}
	
}
