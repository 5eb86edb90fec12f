package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.util.Iterator;

import com.bravirel.net2.BuildFlags;

public class StateWriter extends DebugFlags {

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
	
	protected void writeDocument() throws IOException {
		Iterator i = paragraphs.getEntries().iterator();
		if(!i.hasNext()) return;
		
		entry = (ParagraphEntry)i.next();
		writeText(entry.getText());
		
		FormatState.setFontName(state, entry.getFontName());
		FormatState.setForeground(state, entry.getForeground());
		FormatState.setBold(state, entry.isBold());
		FormatState.setItalic(state, entry.isItalic());
		FormatState.setUnderline(state, entry.isUnderline());
		FormatState.setStrikethrough(state, entry.isStrikethrough());
		
		// Each property stays set only while every entry shares it
		boolean sameFont = true;
		boolean sameColor = true;
		boolean sameBold = true;
		boolean sameItalic = true;
		boolean sameUnderline = true;
		boolean sameStrike = true;
		while(i.hasNext()) {
			entry = (ParagraphEntry)i.next();
			writeText(entry.getText());
			
			if(sameFont) {
				sameFont = entry.getFontName().equals(FormatState.getFontName(state));
				if(!sameFont) FormatState.setFontName(state, "");
			}
			if(sameColor) {
				sameColor = entry.getForeground() == FormatState.getForeground(state);
				if(!sameColor) FormatState.setForeground(state, -1);
			}
			if(sameBold) {
				sameBold = (entry.isBold() == FormatState.isBold(state));
				if(!sameBold) FormatState.setBold(state, false);
			}
			if(sameItalic) {
				sameItalic = (entry.isItalic() == FormatState.isItalic(state));
				if(!sameItalic) FormatState.setItalic(state, false);
			}
			if(sameUnderline) {
				sameUnderline = (entry.isUnderline() == FormatState.isUnderline(state));
				if(!sameUnderline) FormatState.setUnderline(state, false);
			}
			if(sameStrike) {
				sameStrike = (entry.isStrikethrough() == FormatState.isStrikethrough(state));
				if(!sameStrike) FormatState.setStrikethrough(state, false);
			}
		}
	}

	protected void writeText(String text) throws IOException {
		text = BuildFlags.replace(text, lineReplacement, "\n");
		text = BuildFlags.replace(text, "\r", "\n");
		text = BuildFlags.replace(text, "\n", lineReplacement);
		out.write(text);
	}
	
	// Decodes an obfuscated string constant
	private static String decryptString(char[] c) {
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
