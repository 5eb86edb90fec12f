package com.bravirel.jbuddy.richcontent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class XmlContentHandler extends ErrorCollectingHandler {
    private final XmlReader target;

    XmlContentHandler(XmlReader target) {
        super(null);
        this.target = target;
    }

    /**
     * Forwards the start element event to the wrapping reader.
     * @param namespace the namespace or empty string if none
     * @param name      the name of the element
     * @param qName     the qualified name of the element or empty string if none
     * @param attributes    the attributes associated with this element start
     */
    public void startElement(String namespace, String name, String qName,
                 Attributes attributes) {
        XmlReader.startElement(target, name, new AttributesAdapter(attributes));
    }

    /**
     * Forwards the content within a text element to the wrapping reader.
     * @param buffer the character data
     * @param start  the start index
     * @param length the length of the array to used
     */
    public void characters(char[] buffer, int start, int length) {
        String text = new String(buffer, start, length);
        XmlReader.text(target, text);
    }

    /**
     * Forwards the end element event to the wrapping reader.
     * @param namespace the namespace or empty string if none
     * @param name      the name of the element
     * @param qName     the qualified name of the element or empty string if none
     */
    public void endElement(String namespace, String name, String qName) {
        XmlReader.endElement(target, name);
    }

    /**
     * Receives information about a parse error.
     * <p/>
     * The error is passed on to the superclass when the verbose flag is set
     * or when the wrapping reader asks for it; otherwise it is ignored.
     * @param exception the SAX parse exception
     * @see XmlReader
     */
    public void error(SAXParseException exception) throws SAXException {
        if (RichContentWriter.verbose || XmlReader.reportsErrors(target)) {
            super.error(exception);
        }
    }
}
