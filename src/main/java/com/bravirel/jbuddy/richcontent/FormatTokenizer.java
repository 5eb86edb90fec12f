/*
 * Turns a character stream into styled content by splitting it at "ESC [ ... m" escape sequences.
 * readText gathers plain characters in textBuffer, and at each ESC it flushes that text to content
 * before readTag reads the parameter, so a style change only affects text read after it. applyTag
 * switches bold, italic and underline on or off, or sets a palette or hex RGB color. One shared
 * instance is handed out, and its two buffers carry over between calls.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.PushbackReader;

public class FormatTokenizer
		extends ContentParser {

	private static FormatTokenizer instance;
	/**
	 * Holds the parameter text between "ESC [" and the closing 'm'; readTag clears it before each
	 * sequence.
	 */
	private StringBuffer tagBuffer = new StringBuffer();

	private StringBuffer textBuffer = new StringBuffer();

	public static synchronized FormatTokenizer getInstance() {
		return (instance == null) ? instance = new FormatTokenizer() : instance;
	}

	private FormatTokenizer() {
	}

	protected void parse()
			throws IOException {
		// readTag has to be able to push back a character that turns out not to be '['.
		input = new PushbackReader(input);
		readText();
		// Text after the last escape sequence is still in textBuffer when the input ends.
		flushText();
	}

	private void flushText() {
		if (textBuffer.length() != 0) {
			content.append(textBuffer.toString());
			textBuffer.setLength(0);
		}
	}

	private void applyTag(String tag) {
		int color, tagLen = tag.length();
		if ((tagLen == 0))
			return;
		// Only the first character picks the action, so "12" acts like "1" and turns bold on.
		switch (tag.charAt(0)) {
		case '1':
			content.setBold(true);
			break;
		case '2':
			content.setItalic(true);
			break;
		case '3':
			// Palette color selected by a single digit
			if ((tag.length() != 2))
				return;
			// For "35" this gives 5, which is passed to ColorCodes.lookup; for "3x" it gives -1
			// and the tag is ignored.
			color = Character.digit(tag.charAt(1), 10);
			if ((color > -1))
				content.setColor(ColorCodes.lookup(color));
			break;
		case '4':
			content.setUnderline(true);
			break;
		case 'x':
			/* Closings */
			if ((tag.length() != 2))
				return;
			// Only "x1", "x2" and "x4" have an effect; colors are not reset by a closing tag.
			switch (tag.charAt(1)) {
			case '1':
				content.setBold(false);
				break;
			case '2':
				content.setItalic(false);
				break;
			case '4':
				content.setUnderline(false);
				break;
			}
			break;
		case '#':
			// Hexadecimal RGB color, e.g. "#ff0000"
			if (tagLen != 7)
				return;
			String colorStr = tag.substring(1, 7);
			try {
				// "#ff0000" parses to 0xFF0000, which is 16711680.
				color = Integer.parseInt(colorStr, 0x10);
				content.setColor(color);
			} catch (NumberFormatException ex) {
				return;
			}
			break;
		}
	}

	private void readText()
			throws IOException {
		while (true) {
			char c = (char) this.input.read();
			switch (c) {
			case '\u001b':
				// Queue current character sequence as actual text
				flushText();
				// read the escape sequence that follows
				readTag();
				break;
			case '\uffff':
				return;
			default:
				textBuffer.append(c);
			}
		}
	}

	/** Reads an "ESC [ ... m" sequence and applies its parameter. */
	private void readTag()
			throws IOException {
		char c = (char) this.input.read();
		if (!(c == '[')) {
			((PushbackReader) this.input).unread(c);
			return;
		}
		tagBuffer.setLength(0);
		while (true) {
			c = (char) this.input.read();
			switch (c) {
			case 'm':
				applyTag(tagBuffer.toString());
				return;
			case '\uffff':
				// A sequence that reaches end of input without its 'm' is discarded.
				return;
			default:
				tagBuffer.append(c);
			}
		}
	}

}
