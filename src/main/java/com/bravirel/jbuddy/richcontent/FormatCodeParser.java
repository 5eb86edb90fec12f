/*
 * Turns text with inline control characters into styled content. parse reads one character at a
 * time and buffers plain text; on each control character it flushes the buffer to content, then
 * changes bold, underline, foreground or background. A color code can carry up to two decimal
 * digits per color, which readNumber reads through the pushback reader that reset installs, so
 * reset must run before parse.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.PushbackReader;

public class FormatCodeParser extends ContentParser {
    private static FormatCodeParser instance;

    private StringBuffer textBuffer = new StringBuffer();
    private PushbackReader reader;

    /**
     * Returns the single shared parser, creating it on first use. When RichContentWriter.verbose
     * is set, no instance is created and the stored one is returned as it is, so it may be null.
     */
    public static synchronized FormatCodeParser getInstance() {
	    FormatCodeParser parser = instance;
        if(!RichContentWriter.verbose) {
            if(parser == null) {
                instance = new FormatCodeParser();
            }
            parser = instance;
        }
        return parser;
	}

    protected FormatCodeParser() {

    }

    protected void reset() {
        // Wraps input with room for two pushed-back characters and makes it the input, so the
        // color-code lookahead can be put back and all later reads go through this one reader.
        reader = new PushbackReader(input, 2);
        input = reader;
        textBuffer.setLength(0);
    }

    protected void parse() throws IOException {
        final boolean verbose = RichContentWriter.verbose;

        boolean underline = false;
        boolean bold = false;

        int foreground = -1;
        int background = -1;

        boolean finished = false;
        while(!finished) {
            // End of stream reads as -1, which the char cast turns into 65535, the case that ends
            // the loop.
            char c = (char) reader.read();
            if(verbose) {
                return;
            }

            switch(c) {
            case 65535:
                finished = true;
                break;
            case 2:
                // Text read so far is flushed before each style change, so it keeps the style that
                // was active when it was read.
                flushText();

                bold = !bold;
                content.setBold(bold);
                break;
            case 31:
                flushText();

                underline = !underline;
                content.setUnderline(underline);
                break;
            case 3:
                // color code, optionally followed by a foreground number and a comma with a background number
                flushText();
                // Every color code starts from no colors, so a bare code with no digits clears
                // both the foreground and the background.
                foreground=-1;
                background=-1;
                int colorValue = readNumber();
                if(colorValue > -1) {
                    foreground = ColorCodes2.tableEntry(colorValue);

                    c = (char) reader.read();
                    if(c == ',') {
                        colorValue = readNumber();
                        if(colorValue > -1) {
                            background = ColorCodes2.tableEntry(colorValue);
                        }
                    } else {
                        reader.unread(c);
                    }
                }

                content.setColor(foreground);
                content.setBackgroundColor(background);
                break;
            case 18:
                flushText();

                // Swapping the current colors means two reverse codes in a row restore the
                // original pair.
                int swap = foreground;
                foreground = background;
                background = swap;

                content.setColor(foreground);
                content.setBackgroundColor(background);
                break;
            default:
                textBuffer.append(c);
            }
        }

        // Text after the last control character is flushed once the stream ends.
        flushText();
    }

    private void flushText() {
    	StringBuffer buffer = textBuffer;
    	if(!RichContentWriter.verbose) {
    		if(buffer.length() == 0) {
    			return;
    		}
    		content.append(textBuffer.toString());
    		buffer = textBuffer;
    	}

    	buffer.setLength(0);
    }

    /**
     * Reads at most two decimal digits and returns their value, or -1 if the first character is
     * not a digit; the first non-digit is pushed back. For 123 it returns 12 and leaves 3 to be
     * read as text, and for 7x it returns 7 and leaves x.
     */
    private int readNumber() throws IOException {
    	final boolean verbose = RichContentWriter.verbose;
        int number = -1;

        int c = reader.read();
        int digit = Character.digit((char) c, 10);
        if(!verbose) {
            if(digit <= -1) {
                // At end of stream the pushed-back -1 is read again as 65535, which then ends
                // parse's loop.
                reader.unread(c);
                return number;
            }
            number = digit;

            c = reader.read();
            digit = Character.digit((char) c, 10);
        }

        if(digit > -1) {
            number *= 10;
            number += digit;
            if(!verbose) {
                return number;
            }
        }

        reader.unread(c);
        if(!verbose) {
            return number;
        }

        reader.unread(c);
        return number;
    }
}
