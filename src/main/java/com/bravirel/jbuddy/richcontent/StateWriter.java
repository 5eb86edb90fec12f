/*
 * Writes the plain text of every run and, along the way, builds a FormatState holding the
 * formatting all runs share. The first run seeds the state. Each later run clears any property it
 * disagrees with, setting an empty font name, color -1 or false. reset must run first so state is
 * a fresh object, and getState returns the result.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.util.Iterator;

import com.bravirel.net2.BuildFlags;

public class StateWriter extends RichContentWriter {

	private static StateWriter instance;
	
	public static synchronized StateWriter getInstance() {
		if(instance == null) instance = new StateWriter();
		return instance;
	}
	
	private StateWriter() {
	}
	
	protected FormatState state;

	private static final String lineReplacement;
	
	static {
		lineReplacement = decryptString("".toCharArray());
	}
	
	public synchronized FormatState getState() {
		return state;
	}
	
	protected void reset() {
		super.reset();
		state = new FormatState();
	}
	
	protected void writeAll() throws IOException {
		Iterator i = content.getRuns().iterator();
		// With no runs, the state stays as reset left it.
		if(!i.hasNext()) return;
		
		// The first run is read outside the loop so its values become the baseline the later runs
		// are compared with.
		currentRun = (TextRun)i.next();
		writeString(currentRun.getText());
		
		FormatState.setFontName(state, currentRun.getFontName());
		FormatState.setForeground(state, currentRun.getColor());
		FormatState.setBold(state, currentRun.isBold());
		FormatState.setItalic(state, currentRun.isItalic());
		FormatState.setUnderline(state, currentRun.isUnderline());
		FormatState.setStrikethrough(state, currentRun.isStrikeThrough());
		
		// Each property stays set only while every entry shares it
		boolean sameFont = true;
		boolean sameColor = true;
		boolean sameBold = true;
		boolean sameItalic = true;
		boolean sameUnderline = true;
		boolean sameStrike = true;
		while(i.hasNext()) {
			currentRun = (TextRun)i.next();
			writeString(currentRun.getText());
			
			// Once a flag is false the property is no longer compared, so a cleared value stays
			// cleared: fonts A, B, A leave the font name empty. A null font name on a later run
			// throws here while sameFont is still true.
			if(sameFont) {
				sameFont = currentRun.getFontName().equals(FormatState.getFontName(state));
				if(!sameFont) FormatState.setFontName(state, "");
			}
			if(sameColor) {
				sameColor = currentRun.getColor() == FormatState.getForeground(state);
				if(!sameColor) FormatState.setForeground(state, -1);
			}
			if(sameBold) {
				sameBold = (currentRun.isBold() == FormatState.isBold(state));
				if(!sameBold) FormatState.setBold(state, false);
			}
			if(sameItalic) {
				sameItalic = (currentRun.isItalic() == FormatState.isItalic(state));
				if(!sameItalic) FormatState.setItalic(state, false);
			}
			if(sameUnderline) {
				sameUnderline = (currentRun.isUnderline() == FormatState.isUnderline(state));
				if(!sameUnderline) FormatState.setUnderline(state, false);
			}
			if(sameStrike) {
				sameStrike = (currentRun.isStrikeThrough() == FormatState.isStrikethrough(state));
				if(!sameStrike) FormatState.setStrikethrough(state, false);
			}
		}
	}

	/**
	 * Line breaks are normalized before the final mapping. A CRLF pair becomes two newlines after
	 * the \r step, so it yields lineReplacement twice. Text already equal to lineReplacement is
	 * first turned into a newline, so it comes out once again.
	 */
	protected void writeString(String text) throws IOException {
		text = BuildFlags.replace(text, lineReplacement, "\n");
		text = BuildFlags.replace(text, "\r", "\n");
		text = BuildFlags.replace(text, "\n", lineReplacement);
		writer.write(text);
	}
	
	// Decodes an obfuscated string constant
	private static String decryptString(char[] c) {
		// Decodes in place with five XOR keys cycled by index mod 5 and returns the interned
		// string; an empty array returns at once.
		if(c.length == 0) return "";
		int i = 0;
		do {
			switch(i % 5) {
			case 0:
				c[i] = (char)(c[i] ^ 6);
				break;
			case 1:
				c[i] = (char)(c[i] ^ 52);
				break;
			case 2:
				c[i] = (char)(c[i] ^ 61);
				break;
			case 3:
				c[i] = (char)(c[i] ^ 3);
				break;
			default:
				c[i] = (char)(c[i] ^ 85);
				break;
			}
			i++;
		} while(i < c.length);
		return new String(c).intern();
	}
}
