package com.bravirel.comm.protocol.session.model;

/**
 * The file that a file channel offers: its path and length.
 */
public class FileInfo implements Responder {

    private String path = "";
    private long length;

    public String getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }
}
