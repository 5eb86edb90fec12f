/*
 * Writes rich content as RTF in two passes. The inherited run loop first writes the body into an
 * in-memory buffer and registers each colour and font it meets. Only then is the header written to
 * the real writer, with tables built from those lists, followed by the buffered body. Every
 * control word comes from the tokens table by position, so the table's order must match each use.
 * reset empties the buffer and both lists at the start of every write on the shared instance.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;

public class RtfEncoding extends RichContentWriter implements Writable {
	private static RtfEncoding instance;
	
	public static synchronized RtfEncoding getInstance() {
		if(instance == null) instance = new RtfEncoding();
		return instance;
	}
	
	private RtfEncoding() {	
	}
	
	/**
	 * Colours in the order first seen; the number written for a colour is its position plus one.
	 */
	protected List numberIndex = new LinkedList();
	/**
	 * Font names in the order first seen; the number written for a font is its position, counting
	 * from zero.
	 */
	protected List stringIndex = new LinkedList();
	protected RtfWriter rtf;
	/**
	 * Holds the body while the tables are still growing; rtf writes into it.
	 */
	protected CharArrayWriter buffer;
		
	protected void writeString(String text) throws IOException {
		rtf.writeText(text);
	}
	
	protected void writeAll() throws IOException {
		// This call must come first, because the body pass fills the two lists that the tables
		// below are built from.
		super.writeAll();
		
		RtfWriter out = new RtfWriter(writer);
		
		out.openGroup();
		out.writeControlWordWithValue(tokens[6], 1);
		out.writeControlWord(tokens[7]);
		out.writeControlWordWithValue(tokens[4], charsetCode);

		if(WriterFlags.headerValue != -1) {
			out.writeControlWordWithValue(tokens[1], WriterFlags.headerValue);
		}
		
		if(!stringIndex.isEmpty()) {
			out.writeFontTable(stringIndex);
		}
		out.writeLineBreak();

		if(!numberIndex.isEmpty()) {
			out.writeColorTable(numberIndex);
			out.writeLineBreak();
		}
		
		out.writeControlWordWithValue(tokens[2], 4);
		out.writeControlWordWithValue(tokens[5], 1);
		out.writeControlWord(tokens[3]);
		// The body goes after the tables because it refers to their numbers.
		writer.write(buffer.toCharArray());
		
		out.writeControlWord(tokens[0]);
		out.writeLineBreak();
		out.closeGroup();
	}
	
	protected void writeText() throws IOException {
		int color = currentRun.getColor();
		int background = currentRun.getBackgroundColor();
		String font = currentRun.getFontName();
		int size = currentRun.getFontSize();
		
		// If the last run set a colour, background, font or size that this run leaves unset, the
		// word at tokens[10] is written and every remembered value and flag is cleared.
		// turnOnStyles then reapplies all of this run's styles, and the checks below rewrite each
		// value that is set.
		if(color == -1 && startIndex != -1
				|| background == -1 && endIndex != -1
				|| font.length() == 0 && fontName.length() != 0
				|| (size == -1 && fontSize != -1) ) {
			rtf.writeControlWord(tokens[10]);
			
			styleFlags = new BitSet();
			
			startIndex = -1;
			endIndex = -1;
			fontName = "";
			fontSize = -1;
		} else {
			// Otherwise only the styles dropped since the last run are switched off.
			turnOffStyles();
		}
		
		turnOnStyles();
		
		// startIndex holds the last run's colour, so an unchanged colour writes nothing; runs
		// coloured red, red, blue write a colour word for the first and third only.
		if(color > -1 && color != startIndex) {
			int i = registerNumber(color);
			rtf.writeControlWordWithValue(tokens[9], i);
		}
		if(background > -1 && background != endIndex) {
			int i = registerNumber(background);
			rtf.writeControlWordWithValue(tokens[8], i);
		}
		
		if(font.length() != 0 && !font.equals(fontName)) {
			int i = registerString(font);
			rtf.writeControlWordWithValue("", i);
		}
		
		if(size <= -1) {
			writeString(currentRun.getText());
			return;
		}
		
		if(size != fontSize) {
			// The size is written doubled, so 12 becomes 24.
			rtf.writeControlWordWithValue(tokens[11], size * 2);
		}
		
		writeString(currentRun.getText());
	}
	
	protected void reset() {
		super.reset();
		
		if(buffer == null) {
			buffer = new CharArrayWriter();
			rtf = new RtfWriter(buffer);
		} else {
			buffer.reset();
			rtf.reset();
		}
		rtf.afterControlWord = true;
		
		numberIndex.clear();
		stringIndex.clear();
	}
	
	protected void setStyle(int style, boolean on) throws IOException {
		switch(style) {
		case 201:
			rtf.writeControlWord(on ? "" : tokens[12]);
			break;
		case 202:
			rtf.writeControlWord(on ? "" : tokens[17]);
			break;
		case 203:
			rtf.writeControlWord(on ? tokens[19] : tokens[13]);
			break;
		case 204:
			rtf.writeControlWord(on ? tokens[14] : tokens[16]);
			break;
		case 205:
			rtf.writeControlWord(on ? tokens[18] : tokens[16]);
			break;
		case 206:
			rtf.writeControlWord(on ? tokens[20] : tokens[15]);
			break;
		}
	}
	
	/**
	 * Finds the colour by equality and adds it at the end if new. The first colour registered gets
	 * 1, and a repeat gets its earlier number back.
	 */
	protected int registerNumber(int rgb) {
		Integer color = new Integer(rgb);
		int index = numberIndex.indexOf(color);
		if(index < 0) {
			index = numberIndex.size();
			numberIndex.add(color);
		}
		return index + 1;
	}
	
	/**
	 * Works like registerNumber but counts from zero, so the first font gets 0.
	 */
	protected int registerString(String t) {
		int i = stringIndex.indexOf(t);
		if(i < 0) {
			i = stringIndex.size();
			stringIndex.add(t);
		}
		return i;
	}
	
	protected static String charset;
	protected static int charsetCode;
	
	static {
		// The first name is tried with String.getBytes; if the platform lacks that charset, a
		// second name is used with code 819 in place of 1252.
		String name = decryptString(decryptChars(""));
		try {			
			"".getBytes(name);
			charset = name;
			charsetCode = 1252;
		} catch(UnsupportedEncodingException e) {
			charset = decryptString(decryptChars(""));
			charsetCode = 819;
		}
	}
	
	private static final String[] tokens;
	static {
		tokens = new String[] {
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
				decryptString(decryptChars("")),
		};
	}
	
	// Single-character constants carry an extra key on their only character
	private static char[] decryptChars(String s) {
		char c[] = s.toCharArray();
		if(c.length == 0) return c;
		int length;
		do {
			length = c.length;
			if(length >= 2) return c;
		} while(length == 0);
		c[0] = (char)(c[0] ^ 0x7a);
		return c;
	}
	
	// Decodes an obfuscated string constant
	private static String decryptString(char[] c) {
		// Each character is XOR-ed, in place, with one of five keys chosen by its position modulo
		// 5, and the result is interned; an empty array gives an empty string.
		if(c.length == 0) return "";
		int i = 0;
		do {
			switch(i % 5) {
			case 0: {
				c[i] = (char)(c[i] ^ 125);
				break;
			}
			case 1:		{
				c[i] = (char)(c[i] ^ 53);
				break;
			}
			case 2:		{
				c[i] = (char)(c[i] ^ 119);
				break;
			}
			case 3:		{
				c[i] = (char)(c[i] ^ 113);
				break;
			}
			default:		{
				c[i] = (char)(c[i] ^ 122);
				break;
			}
			}
			i++;
		} while(i < c.length);
		return new String(c).intern();
	}
}
