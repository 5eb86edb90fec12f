/*
 * Parses XML into a rich content with a namespace-aware SAX parser. Its start, text and end events
 * reach a Config, built fresh for each read, through the static methods.
 */
package com.bravirel.jbuddy.richcontent;

import java.io.Reader;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;

/**
 * Reads rich content from the XML that {@link XmlWriter} writes.
 */
class XmlReader {
    private static XmlReader instance;

    private Config config;

    static synchronized XmlReader getInstance() {
        if (instance == null) {
            instance = new XmlReader();
        }
        return instance;
    }

    /**
     * Synchronized because the shared instance keeps the current Config in a field that the static
     * event methods read.
     */
    synchronized void read(RichContent content, Reader in) throws Exception {
        config = new Config(content);
        XmlContentHandler handler = new XmlContentHandler(this);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(in), handler);
        // The handler is asked to throw only after the whole parse has finished.
        handler.throwIfErrors();
    }

    // the events of the SAX handler
    static void startElement(XmlReader reader, String element, AttributeSource attributes) {
        reader.config.startElement(element, attributes);
    }

    static void text(XmlReader reader, String text) {
        reader.config.text(text);
    }

    static void endElement(XmlReader reader, String element) {
        reader.config.endElement(element);
    }

    // parse errors are reported
    static boolean reportsErrors(XmlReader reader) {
        // Always true, whichever reader is passed.
        return true;
    }
}
