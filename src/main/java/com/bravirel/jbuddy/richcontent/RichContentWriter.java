/*
 * Walks the runs of a content in order and writes each one through writeText; here that writes
 * only the plain text, and subclasses override it. write sets the content and writer and calls
 * reset before the loop starts. render wraps write to collect the output as a string, printing and
 * swallowing any IOException. After each run the loop stores that run's colour, background, font,
 * size, link and style flags in fields, so the next writeText can compare against the previous
 * run.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.BitSet;
import java.util.Iterator;

public class RichContentWriter implements Serializable {
	protected RichContent content;

	protected Writer writer;

	protected TextRun currentRun;

	/**
	 * writeAll stores the previous run's colour in startIndex and its background in endIndex; -1
	 * means none yet.
	 */
	protected int startIndex;
	protected int endIndex;
	protected String fontName;
	protected int fontSize;
	/**
	 * Holds the previous run's link; it is empty before the first run.
	 */
	protected String colorName;
	protected BitSet styleFlags = new BitSet();
	
	/**
	 * When set, writeAll stops after the first run and the style loops switch nothing.
	 */
	public static boolean verbose;
	
	public synchronized String render(RichContent content) {
		StringWriter sw = new StringWriter();
		try {
			write(content, sw);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	public synchronized void write(RichContent content, Writer writer) throws IOException {
		this.content = content;
		this.writer = writer;

		reset();
		writeAll();
	}
	
	protected void reset() {
		currentRun = null;

		startIndex = -1;
		endIndex = -1;
		fontName = "";
		fontSize = -1;
		colorName = "";
		styleFlags = new BitSet();
	}

	protected void writeAll() throws IOException {
        boolean verbose = RichContentWriter.verbose;
        Iterator iterator = content.getRuns().iterator();

        while (iterator.hasNext()) {
            currentRun = (TextRun) iterator.next();

            // writeText must run before the fields are updated, because only then do they still
            // hold the previous run.
            writeText();

            startIndex = currentRun.getColor();
            endIndex = currentRun.getBackgroundColor();
            fontName = currentRun.getFontName();
            fontSize = currentRun.getFontSize();
            colorName = currentRun.getUrl();
            styleFlags = currentRun.getStyleFlags();

            if (verbose) {
                break;
            }
        }
	}

	protected void writeText() throws IOException {
		String text = currentRun.getText();
		writeString(text);
	}

	protected void writeString(String s) throws IOException {
		writer.write(s);
	}

	protected int[] getStyleIndices() {
		return Writable.styleIndices;
	}

	protected void turnOnStyles() throws IOException {
		boolean verbose = RichContentWriter.verbose;
		BitSet bs = currentRun.getStyleFlags();
		if (bs.equals(styleFlags)) {
			return;
		}

		int[] styleIndices = getStyleIndices();
        int cnt = 0;
        while (cnt < styleIndices.length) {
            int styleIndex = styleIndices[cnt];
            if (verbose) {
                break;
            }
            // A style is switched on only if it was off before and is on now. For example, bold
            // before and bold plus italic now gives one setStyle(202, true).
            if (!this.styleFlags.get(styleIndex) && bs.get(styleIndex)) {
                setStyle(styleIndex, true);
            }
            cnt++;
        }
	}

	protected void turnOffStyles() throws IOException {
		boolean verbose = RichContentWriter.verbose;
		BitSet bs = currentRun.getStyleFlags();
		if (bs.equals(styleFlags)) {
			return;
		}

		int[] styleIndices = this.getStyleIndices();
        int cnt = 0;
        while (cnt < styleIndices.length) {
            int styleIndex = styleIndices[cnt];
            if (verbose) {
                break;
            }
            // The mirror of turnOnStyles: a style is switched off only if it was on before and is
            // off now.
            if (this.styleFlags.get(styleIndex) && !bs.get(styleIndex)) {
                setStyle(styleIndex, false);
            }
            cnt++;
        }
	}
	
	/**
	 * Does nothing here; a subclass writes the markup that switches a style.
	 */
	protected void setStyle(int fmtConst, boolean enable) throws IOException {}
}
