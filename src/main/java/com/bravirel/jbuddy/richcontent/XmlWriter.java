/*
 * Writes every run inside one richcontent element, in order: an optional font element with colour,
 * background, face and size, then the style elements, then the link, then the escaped text. The
 * elements are closed in reverse order. Runs are written one by one, so formatting shared by
 * several runs is repeated for each.
 */
package com.bravirel.jbuddy.richcontent;

import com.bravirel.markup.XmlUtil;
import java.util.Iterator;

/**
 * Writes rich content as XML, a run at a time, in the markup that
 * {@link Config} reads.
 */
class XmlWriter implements ContentSink {
    private static XmlWriter instance;

    static synchronized XmlWriter getInstance() {
        if (instance == null) {
            instance = new XmlWriter();
        }
        return instance;
    }

    public synchronized String write(RichContent content) {
        StringBuffer out = new StringBuffer("<richcontent>");
        Iterator runs = content.getRuns().iterator();
        while (runs.hasNext()) {
            TextRun run = (TextRun) runs.next();
            // Collects the attributes as one flat list of name then value, which the loop below
            // reads two items at a time.
            TagBuilder font = new TagBuilder(this);
            if (run.getColor() != -1) {
                font.addPair("color", hex(run.getColor()));
            }
            if (run.getBackgroundColor() != -1) {
                font.addPair("bgcolor", hex(run.getBackgroundColor()));
            }
            if (run.getFontName().length() > 0) {
                font.addPair("face", run.getFontName());
            }
            if (run.getFontSize() != -1) {
                font.addIntPair("size", run.getFontSize());
            }
            StringBuffer close = new StringBuffer();
            if (!font.pairs.isEmpty()) {
                out.append("<font");
                for (Iterator i = font.pairs.iterator(); i.hasNext();) {
                    out.append(' ').append(i.next()).append("=\"").append(XmlUtil.escape((String) i.next())).append('"');
                }
                out.append('>');
                close.insert(0, "</font>");
            }
            String[] tags = { "b", "i", "s", "sub", "sup", "u" };
            for (int i = 0; i < tags.length; i++) {
                if (run.getStyleFlags().get(201 + i)) {
                    out.append('<').append(tags[i]).append('>');
                    close.insert(0, "</" + tags[i] + ">");
                }
            }
            if (run.getUrl().length() > 0) {
                out.append("<a href=\"").append(XmlUtil.escape(run.getUrl())).append("\">");
                close.insert(0, "</a>");
            }
            // Carriage returns are written as a character reference because an XML parser would
            // otherwise turn them into plain line feeds.
            out.append(XmlUtil.escape(run.getText()).replace("\r", "&#13;")).append(close);
        }
        return out.append("</richcontent>").toString();
    }

    private static String hex(int rgb) {
        // Pads the colour to six hex digits: 0xff00 gives "#00ff00".
        return "#" + Integer.toHexString(rgb | 0x1000000).substring(1);
    }
}
