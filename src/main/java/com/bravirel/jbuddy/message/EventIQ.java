/*
 * Holds an event's id, number and value, and writes them as the IQ's child element, using tag
 * names from the EventIQProvider names array.
 */
package com.bravirel.jbuddy.message;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The event IQ that {@link EventIQProvider} reads: an id, a number and a
 * value, written back under the provider's element names.
 */
public class EventIQ extends IQ {
	private String id;
	private long longValue;
	private String value;

	public void setId(String id) {
		this.id = id;
	}

	public void setLongValue(long longValue) {
		this.longValue = longValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Wraps the fields in a names[3] element, with id, longValue and value under names[1],
	 * names[2] and names[4], in that order.
	 */
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append('<').append(EventIQProvider.names[3]).append('>');
		append(buf, EventIQProvider.names[1], id);
		append(buf, EventIQProvider.names[2], String.valueOf(longValue));
		append(buf, EventIQProvider.names[4], value);
		return buf.append("</").append(EventIQProvider.names[3]).append('>').toString();
	}

	/**
	 * A null text leaves out its element, so an unset id or value is omitted, while longValue is
	 * always written.
	 */
	private static void append(StringBuffer buf, String name, String text) {
		if (text != null)
			buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(text))
					.append("</").append(name).append('>');
	}
}
