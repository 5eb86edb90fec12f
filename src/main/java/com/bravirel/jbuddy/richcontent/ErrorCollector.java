/*
 * Gathers recoverable SAX parse errors into one newline-separated text and, when asked, raises
 * them together as an IOException. Only error is overridden, so warnings and fatal errors keep
 * DefaultHandler's behavior.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class ErrorCollector extends DefaultHandler {
	private ErrorCollector() {
	}
	
	ErrorCollector(XmlReader owner) {
		this();
	}
	
	StringBuffer errors;

	/**
	 * The buffer is created on the first error, so null means no errors so far, and each later
	 * entry starts on a new line. Each entry is messages[1], line, messages[2], column,
	 * messages[0], then the parser's own message.
	 */
	public void error(SAXParseException e) throws SAXException {
		if(errors == null) {
			errors = new StringBuffer();
		} else {
			errors.append("\n");
		}
		String error = new StringBuffer().append(messages[1]).append(e.getLineNumber())
			.append(messages[2]).append(e.getColumnNumber()).append(messages[0]).append(e.getMessage()).toString();
		errors.append(error);
	}
	
	/**
	 * Call this after parsing; it throws only if error ran at least once, and the buffer is not
	 * cleared.
	 */
	void throwIfErrors() throws IOException {
		if(errors != null) {
			throw new IOException(errors.toString());
		}
	}
	
	private static final String messages[];
	static {
		messages = new String[] {
				decryptString("".toCharArray()),
				decryptString("".toCharArray()),
				decryptString("".toCharArray()),
		};
	}

	// Decodes an obfuscated string constant
	private static String decryptString(char[] c) {
		// Same in-place scheme of five XOR keys cycled by index mod 5, using this class's own
		// keys.
		if(c.length == 0) return "";
		int i = 0;
		do {
			switch(i % 5) {
			case 0:
				c[i] = (char)(c[i] ^ 112);
				break;
			case 1:
				c[i] = (char)(c[i] ^ 28);
				break;
			case 2:
				c[i] = (char)(c[i] ^ 91);
				break;
			case 3:
				c[i] = (char)(c[i] ^ 34);
				break;
			default:
				c[i] = (char)(c[i] ^ 110);
				break;
			}
			i++;
		} while(i < c.length);
		return new String(c).intern();
	}
}
