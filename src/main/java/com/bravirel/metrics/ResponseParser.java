/*
 * Parses the raw body bytes of a SIP answer as XML into a DOM Document, using a new default
 * DocumentBuilderFactory for each call.
 */
package com.bravirel.metrics;

import java.io.ByteArrayInputStream;

import javax.sip.message.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Reads the XML body of a SIP answer. */
class ResponseParser
{
    static Document parse(Response response) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.getRawContent()));
    }
}
