/*
 * Turns rich content into HTML. The inherited run loop calls writeText once per run, and each call
 * writes an optional font tag, then the style tags, then a link, then the escaped text, then the
 * closing tags in reverse order. writeText reads only the current run, so each run's markup stands
 * on its own.
 */
package com.bravirel.jbuddy.richcontent;

import com.bravirel.net2.BuildFlags;
import java.io.IOException;

/**
 * Writes rich content as the HTML that {@link HtmlTextParser} reads: each run
 * in its own tags.
 */
public class RichContentSerializer extends RichContentWriter {
    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static RichContentSerializer instance;

    private static final String[] tags = { "b", "i", "s", "sub", "sup", "u" };

    public static synchronized RichContentSerializer getInstance() {
        if (instance == null) {
            instance = new RichContentSerializer();
        }
        return instance;
    }

    private RichContentSerializer() {
    }

    /**
     * Synchronized because render keeps the run being written in fields of the shared instance.
     */
    public synchronized String serialize(RichContent content) {
        return render(content);
    }

    protected void writeText() throws IOException {
        StringBuffer open = new StringBuffer();
        StringBuffer close = new StringBuffer();
        if (currentRun.getColor() != -1 || currentRun.getFontName().length() > 0 || currentRun.getFontSize() != -1) {
            open.append("<font");
            if (currentRun.getColor() != -1) {
                // OR-ing in bit 24 and then dropping the first digit pads the colour to six
                // digits: 0xff gives "10000ff", which is written as "0000ff".
                open.append(" color=\"#").append(Integer.toHexString(currentRun.getColor() | 0x1000000).substring(1)).append('"');
            }
            if (currentRun.getFontName().length() > 0) {
                open.append(" face=\"").append(escape(currentRun.getFontName())).append('"');
            }
            if (currentRun.getFontSize() != -1) {
                open.append(" size=\"").append(ColorParser.toHtmlSize(currentRun.getFontSize())).append('"');
            }
            open.append('>');
            close.append("</font>");
        }
        for (int i = 0; i < tags.length; i++) {
            // Tag i matches flag 201 + i, so the tag array must stay in flag order: bold, italic,
            // strike-through, subscript, superscript, underline.
            if (currentRun.getStyleFlags().get(201 + i)) {
                open.append('<').append(tags[i]).append('>');
                // Each closing tag is inserted at the front, which nests the tags; a bold,
                // underlined link with a font closes as </a></u></b></font>.
                close.insert(0, "</" + tags[i] + ">");
            }
        }
        if (currentRun.getUrl().length() > 0) {
            open.append("<a href=\"").append(escape(currentRun.getUrl())).append("\">");
            close.insert(0, "</a>");
        }
        writer.write(open.toString());
        // Line breaks become <br> only after escaping, so the inserted tags are not escaped
        // themselves.
        writer.write(BuildFlags.replace(escape(currentRun.getText()), "\n", "<br>"));
        writer.write(close.toString());
    }

    private static String escape(String text) {
        // After XML escaping, the apostrophe entity is swapped for its numeric reference.
        return BuildFlags.replace(com.bravirel.markup.XmlUtil.escape(text), "&apos;", "&#39;");
    }
}
