package com.bravirel.jbuddy.richcontent;

import java.io.IOException;

import com.bravirel.net2.BuildFlags;

public class CodeWriter extends RichContentWriter implements Writable {
	private static CodeWriter instance;
	
	public static synchronized CodeWriter getInstance() {
		if(instance == null) instance = new CodeWriter();
		return instance;
	}
	
	private static final int[] codes = { 201, 206 };
	private static final String separator;
	
	static {
		separator = decryptString("".toCharArray());
	}
	
	private int codeFor(int i) {
		switch(i) {
		case 201: return 2;
		case 206: return 31;
		}
		return -1;
	}
	
	private CodeWriter() {
	}
	
	protected void writeText() throws IOException {
		turnOffStyles();
		turnOnStyles();
		writeRange();
		writeString(currentRun.getText());
	}
	
	protected void writeString(String text) throws IOException {
		text = BuildFlags.replace(text, separator, " ");
		text = BuildFlags.replace(text, "\r", " ");
		text = BuildFlags.replace(text, "\n", " ");

		writer.write(text);
	}
	
	private void writeRange() throws IOException {
		int start = currentRun.getColor();
		int end = currentRun.getBackgroundColor();
		
		int modStart = ColorCodes2.indexOfValue(start);
		int modEnd = ColorCodes2.indexOfValue(end);
		
		if(modStart < 0) start = -1;
		if(modEnd < 0) end = -1;
		
		if(startIndex == start && endIndex == end) return;
		
		writer.write(3);
		if(modStart <= -1 && modEnd <= -1) return;
		
		if(modStart < 0) modStart = 1;
		writer.write(String.valueOf(modStart));
		if(endIndex != end && modEnd > -1) {
			writer.write(",");
			writer.write(String.valueOf(modEnd));
		}
	}

	protected int[] getStyleIndices() {
		return codes;
	}
	
	protected void setStyle(int code, boolean on) throws IOException {
		code = codeFor(code);
		if(code > -1) writer.write(code);
	}
	
	// Decodes an obfuscated string constant
	private static String decryptString(char[] c) {
		if(c.length == 0) return "";
		int i = 0;
		do {
			switch(i % 5) {
			case 0:
				c[i] = (char)(c[i] ^ 90);
				break;
			case 1:
				c[i] = (char)(c[i] ^ 5);
				break;
			case 2:
				c[i] = (char)(c[i] ^ 6);
				break;
			case 3:
				c[i] = (char)(c[i] ^ 100);
				break;
			default:
				c[i] = (char)(c[i] ^ 18);
				break;
			}
			i++;
		} while(i < c.length);
		return new String(c).intern();
	}
}
