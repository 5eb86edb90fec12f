/*
 * Parses character input into a RichContent, from either a Reader or a String. The public methods
 * are synchronized because each one stores its target and source in the shared fields content,
 * input and text, then calls reset() and parse() in that order. Subclasses override those two
 * methods to do the real parsing.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

public abstract class ContentParser implements Serializable {

    protected RichContent content;
    protected transient Reader input;
    protected String text;

    public static int count = 0;

    public ContentParser() {
    }

    public synchronized RichContent parse(Reader in) throws IOException {
        RichContent result = new RichContent();
        parseInto(result, in);
        return result;
    }

    public synchronized void parseInto(RichContent target, Reader source)
            throws IOException {
        // Clearing text makes the default parse() read from the Reader instead of appending a held
        // string.
        text = null;
        content = target;
        input = source;
        reset();
        parse();
    }

    public synchronized RichContent parseString(String s) throws IOException {
        RichContent result = new RichContent();
        parseStringInto(result, s);
        return result;
    }

    public synchronized void parseStringInto(RichContent target, String s)
            throws IOException {
        text = s;
        content = target;
        input = new StringReader(s);
        reset();
        parse();
    }

    protected void reset() {
    }

    /**
     * By default the input is copied verbatim. String input is appended at once; otherwise the
     * reader is drained in 1024-char chunks until read returns -1. With RichContentWriter.verbose
     * set, text is appended even when null, and at most one chunk is then read.
     */
    protected void parse() throws IOException {
    	 boolean verbose = RichContentWriter.verbose;
        if ((verbose) || (text != null)) {
            content.append(text);
            if (!verbose)
                return;
        }
        StringBuffer buffer = new StringBuffer();
        int read;
        char chunk[] = new char[1024];
        while ((read = input.read(chunk)) >= 0) {
            buffer.append(chunk, 0, read);
            if (verbose)
                break;
        }
        content.append(buffer.toString());
    }
    
}
