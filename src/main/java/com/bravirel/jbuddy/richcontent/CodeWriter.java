/*
 * Renders a list of runs as one line of control-character markup. For each run it toggles styles,
 * emits a color code, then writes the run's text with line breaks and the separator turned into
 * spaces. Style codes 201 and 206 map to characters 2 and 31. A color is written as character 3
 * followed by palette indices. getInstance hands out one shared instance.
 */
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
	
	/**
	 * Maps a style index from codes to the control character written for it; any other value gives
	 * -1, which setStyle skips.
	 */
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
		writeColors();
		writeString(currentRun.getText());
	}
	
	protected void writeString(String text) throws IOException {
		text = BuildFlags.replace(text, separator, " ");
		text = BuildFlags.replace(text, "\r", " ");
		text = BuildFlags.replace(text, "\n", " ");

		writer.write(text);
	}
	
	private void writeColors() throws IOException {
		int color = currentRun.getColor();
		int background = currentRun.getBackgroundColor();
		
		int colorCode = ColorCodes2.indexOfValue(color);
		int backgroundCode = ColorCodes2.indexOfValue(background);
		
		// An index below zero means the palette has no entry, so the color is treated as -1 in the
		// comparison below.
		if(colorCode < 0) color = -1;
		if(backgroundCode < 0) background = -1;
		
		// When both colors match startIndex and endIndex, no color code is written at all.
		if(startIndex == color && endIndex == background) return;
		
		writer.write(3);
		// With neither color in the palette, only the bare character 3 is written.
		if(colorCode <= -1 && backgroundCode <= -1) return;
		
		// A background still needs a leading foreground index, so an unmapped foreground falls
		// back to 1: colorCode -1 and backgroundCode 4 write character 3 and then "1,4", if the
		// background differs from endIndex.
		if(colorCode < 0) colorCode = 1;
		writer.write(String.valueOf(colorCode));
		if(endIndex != background && backgroundCode > -1) {
			writer.write(",");
			writer.write(String.valueOf(backgroundCode));
		}
	}

	protected int[] getStyleIndices() {
		return codes;
	}
	
	protected void setStyle(int code, boolean on) throws IOException {
		code = codeFor(code);
		// The same character is written whether on is true or false, so each code toggles its
		// style.
		if(code > -1) writer.write(code);
	}
	
	// Decodes an obfuscated string constant
	private static String decryptString(char[] c) {
		// Each char is XORed with one of five keys chosen by its index mod 5, changing the passed
		// array in place. The early return keeps the do-while from reading c[0] of an empty array.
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
