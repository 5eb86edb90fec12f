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

    synchronized void read(RichContent content, Reader in) throws Exception {
        config = new Config(content);
        XmlContentHandler handler = new XmlContentHandler(this);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(in), handler);
        handler.throwIfErrors();
    }

    // the events of the SAX handler
    static void a(XmlReader reader, String element, AttributeSource attributes) {
        reader.config.startElement(element, attributes);
    }

    static void a(XmlReader reader, String text) {
        reader.config.text(text);
    }

    static void b(XmlReader reader, String element) {
        reader.config.endElement(element);
    }

    // parse errors are reported
    static boolean a(XmlReader reader) {
        return true;
    }
}
