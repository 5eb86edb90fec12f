/*
 * Parses an IQ's child elements into an EventIQ, using a five-entry name table built once when the
 * class loads. parseIQ pulls events from the parser and copies the text of three recognised start
 * tags into the value, the long value and the id. It stops at the end tag that matches names[3].
 * It rejects the packet if no id element was read.
 */
package com.bravirel.jbuddy.message;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EventIQProvider implements IQProvider {

	/**
	 * parseIQ uses index 0 as the exception message, 1 as the id element, 2 as the numeric
	 * element, 3 as the closing element and 4 as the text-valued element.
	 */
	static final String names[] = new String[5];

	static {
		// Each entry XORs every character of a literal with a key that repeats every five
		// positions, so position 7 uses the key for 7 % 5 = 2; the result is interned.
		int pos = 0;
		char[] chars;
		for(int limit = (chars="".toCharArray()).length; limit > pos;) {
			chars[pos] ^=  (char) (pos % 5 == 0 ? '7' :
								pos % 5 == 1 ? '\023' :
								pos % 5 == 2 ? '\025' :
								pos % 5 == 3 ? '\006' :
									'%');
			pos++;
		}
		names[0] = new String(chars).intern();
		chars = "".toCharArray();
		for(pos = 0; chars.length > pos;) {
			chars[pos] ^=  (char) (pos % 5 == 0 ? '7' :
								pos % 5 == 1 ? '\023' :
								pos % 5 == 2 ? '\025' :
								pos % 5 == 3 ? '\006' :
									'%');
			pos++;
		}
		names[1] = new String(chars).intern();
		chars = "".toCharArray();
		for(pos = 0; chars.length > pos;) {
			chars[pos] ^=  (char) (pos % 5 == 0 ? '7' :
								pos % 5 == 1 ? '\023' :
								pos % 5 == 2 ? '\025' :
								pos % 5 == 3 ? '\006' :
									'%');
			pos++;
		}
		names[2] = new String(chars).intern();
		chars = "".toCharArray();
		for(pos = 0; chars.length > pos;) {
			chars[pos] ^=  (char) (pos % 5 == 0 ? '7' :
								pos % 5 == 1 ? '\023' :
								pos % 5 == 2 ? '\025' :
								pos % 5 == 3 ? '\006' :
									'%');
			pos++;
		}
		names[3] = new String(chars).intern();
		chars = "".toCharArray();
		for(pos = 0; chars.length > pos;) {
			chars[pos] ^=  (char) (pos % 5 == 0 ? '7' :
								pos % 5 == 1 ? '\023' :
								pos % 5 == 2 ? '\025' :
								pos % 5 == 3 ? '\006' :
									'%');
			pos++;
		}
		names[4] = new String(chars).intern();
	}

	public EventIQProvider() {
	}

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		EventIQ eventIQ = new EventIQ();
		String id=null;
	    boolean done=false;
	    do {
	        int eventType= parser.next();
	        if(eventType==XmlPullParser.START_TAG) {
	            String elementName=parser.getName();
	            // The first matching name wins, and tags that match none are skipped without
	            // reading their text.
	            if (elementName.equals(names[4]))
	                eventIQ.setValue(parser.nextText());
	            else
	            if (elementName.equals(names[2]))
	                eventIQ.setLongValue(Long.parseLong(parser.nextText()));
	            else
	            if (elementName.equals(names[1])) {
	                // The id is also kept in a local variable so the check after the loop can tell
	                // whether it was ever present.
	                id = parser.nextText();
	                eventIQ.setId(id);
	            }
	        }
            // End tags with any other name, including nested ones, are ignored; only the one
            // matching names[3] ends the loop.
            if (eventType == XmlPullParser.END_TAG)
                if(parser.getName().equals(names[3]))
                    done= true;
        } while(!done);

	    // A missing id element fails the whole packet, even when the value fields were set.
	    if (id == null)
	        throw new Exception(names[0]);
	    return eventIQ;
	}
}
