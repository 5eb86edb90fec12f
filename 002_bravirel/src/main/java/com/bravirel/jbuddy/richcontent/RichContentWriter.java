package com.bravirel.jbuddy.richcontent;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;

public class RichContentWriter extends DebugFlags implements Exporter {
	private static RichContentWriter instance;
	
	public static synchronized RichContentWriter getInstance() {
		if(instance == null) instance = new RichContentWriter();
		return instance;
	}
	
	private RichContentWriter() {	
	}
	
	protected List numberIndex = new LinkedList();
	protected List stringIndex = new LinkedList();
	protected HtmlWriter writer;
	protected CharArrayWriter buffer;
		
	protected void writeText(String text) throws IOException {
		writer.writeText(text);
	}
	
	protected void writeDocument() throws IOException {
		super.writeDocument();
		
		HtmlWriter htmlWriter = new HtmlWriter(out);
		
		htmlWriter.beginGroup();
		htmlWriter.writeControl(tokens[6], 1);
		htmlWriter.writeControl(tokens[7]);
		htmlWriter.writeControl(tokens[4], charsetCode);

		if(WriterFlags.headerValue != -1) {
			htmlWriter.writeControl(tokens[1], WriterFlags.headerValue);
		}
		
		if(!stringIndex.isEmpty()) {
			htmlWriter.writeStringTable(stringIndex);
		}
		htmlWriter.newLine();

		if(!numberIndex.isEmpty()) {
			htmlWriter.writeNumberTable(numberIndex);
			htmlWriter.newLine();
		}
		
		htmlWriter.writeControl(tokens[2], 4);
		htmlWriter.writeControl(tokens[5], 1);
		htmlWriter.writeControl(tokens[3]);
		out.write(buffer.toCharArray());
		
		htmlWriter.writeControl(tokens[0]);
		htmlWriter.newLine();
		htmlWriter.endGroup();
	}
	
	protected void writeBody() throws IOException {
		int start = entry.getForeground();
		int end = entry.getBackground();
		String text = entry.getFontName();
		int selectionLevel = entry.getFontSize();
		
		if(start == -1 && lastStart != -1
				|| end == -1 && lastEnd != -1
				|| text.length() == 0 && lastText.length() != 0
				|| (selectionLevel == -1 && lastIndex != -1) ) {
			writer.writeControl(tokens[10]);
			
			styles = new BitSet();
			
			lastStart = -1;
			lastEnd = -1;
			lastText = "";
			lastIndex = -1;
		} else {
			flush();
		}
		
		closeStyles();
		
		if(start > -1 && start != lastStart) {
			int i = registerNumber(start);
			writer.writeControl(tokens[9], i);
		}
		if(end > -1 && end != lastEnd) {
			int i = registerNumber(end);
			writer.writeControl(tokens[8], i);
		}
		
		if(text.length() != 0 && !text.equals(lastText)) {
			int i = registerString(text);
			writer.writeControl("", i);
		}
		
		if(selectionLevel <= -1) {
			writeText(entry.getText());
			return;
		}
		
		if(selectionLevel != lastIndex) {
			writer.writeControl(tokens[11], selectionLevel * 2);
		}
		
		writeText(entry.getText());
	}
	
	protected void reset() {
		super.reset();
		
		if(buffer == null) {
			buffer = new CharArrayWriter();
			writer = new HtmlWriter(buffer);
		} else {
			buffer.reset();
			writer.reset();
		}
		writer.active = true;
		
		numberIndex.clear();
		stringIndex.clear();
	}
	
	protected void writeTag(int tag, boolean on) throws IOException {
		switch(tag) {
		case 201:
			writer.writeControl(on ? "" : tokens[12]);
			break;
		case 202:
			writer.writeControl(on ? "" : tokens[17]);
			break;
		case 203:
			writer.writeControl(on ? tokens[19] : tokens[13]);
			break;
		case 204:
			writer.writeControl(on ? tokens[14] : tokens[16]);
			break;
		case 205:
			writer.writeControl(on ? tokens[18] : tokens[16]);
			break;
		case 206:
			writer.writeControl(on ? tokens[20] : tokens[15]);
			break;
		}
	}
	
	protected int registerNumber(int i) {
		Integer j = new Integer(i);
		int k = numberIndex.indexOf(j);
		if(k < 0) {
			k = numberIndex.size();
			numberIndex.add(j);
		}
		return k + 1;
	}
	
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
