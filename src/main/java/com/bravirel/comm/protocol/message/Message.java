/*
 * Holds one text message as its first line, an ordered header map and a body. parse fills these
 * from UTF-8 bytes, and getBytes writes them back with CRLF line ends. getType, getHeader and
 * getCallId only read what the last parse stored.
 */
package com.bravirel.comm.protocol.message;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A signalling message of the peer-to-peer layer: a first line, header
 * lines "Name: value", an empty line and a body.
 */
public class Message {

    /** the protocol and version that start the first line of a response */
    public static final String VERSION = "P2P/1.0";
    static final String CALL_ID = "Call-ID";

    private String firstLine = "";
    private final Map headers = new LinkedHashMap();
    private String body = "";

    public void parse(byte[] bytes) throws Exception {
        String text = new String(bytes, "UTF-8");
        // The first blank line ends the head; without one, the whole text is head and the body is
        // empty.
        int end = text.indexOf("\r\n\r\n");
        String head = end < 0 ? text : text.substring(0, end);
        body = end < 0 ? "" : text.substring(end + 4);
        String[] lines = head.split("\r\n");
        // Text with no line breaks still splits into one element, so lines[0] always exists.
        firstLine = lines[0];
        headers.clear();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) {
                throw new Exception("bad header line: " + lines[i]);
            }
            // Names and values are trimmed. A repeated name keeps its first position but takes the
            // later value.
            headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
        }
    }

    /** @return 1 for a response, 0 for a request */
    public int getType() {
        return firstLine.startsWith(VERSION) ? 1 : 0;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public String getHeader(String name) {
        return (String) headers.get(name);
    }

    public String getCallId() {
        return getHeader(CALL_ID);
    }

    public String getBody() {
        return body;
    }

    public byte[] getBytes() throws UnsupportedEncodingException {
        StringBuffer text = new StringBuffer(firstLine).append("\r\n");
        for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
            Map.Entry header = (Map.Entry) i.next();
            // Headers are written in insertion order as name, colon, space and value, so the
            // spacing of the parsed text is not kept.
            text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        return text.append("\r\n").append(body).toString().getBytes("UTF-8");
    }
}
