package com.bravirel.comm.protocol.message;

/**
 * The first line of a response: version, status code and reason.
 */
public class Response {

    private int code;

    public void parseFirstLine(String line) throws Exception {
        String[] parts = line.split(" ", 3);
        if (parts.length < 2) {
            throw new Exception("bad status line: " + line);
        }
        code = Integer.parseInt(parts[1]);
    }

    public int getCode() {
        return code;
    }
}
