package com.bravirel.comm.protocol.message;

/**
 * The first line of a request: method, target and version.
 */
public class Request {

    private String method = "";

    public void parseFirstLine(String line) {
        int space = line.indexOf(' ');
        method = space < 0 ? line : line.substring(0, space);
    }

    public String getMethod() {
        return method;
    }
}
