/*
 * Holds the fields of a transfer header and serializes them in one fixed order in writeTo and
 * readFrom, so both methods must change together. Strings use a two-byte length and no terminator,
 * and the two arrays are written with two-byte length prefixes.
 */
package com.bravirel.archive;

import java.io.IOException;

/**
 * The header exchanged before, between and after the files of a transfer:
 * the operation (257 offer, 262 resume, 514 send all, 516 done, 517 partly
 * held, 519 send the rest), the transfer's totals and the current file.
 */
public class Progress {
    public int operation;
    public String label = "";
    public String description = "";
    public long offset;
    public int totalFiles;
    public int remainingFiles;
    public int totalSize;
    public int action;
    public int status;
    public int modifiedTime;
    public int crc;
    public int fileSize;
    public int checkOffset;
    public int checkCrc;
    /**
     * 69 and 16 bytes by default; readFrom replaces both with whatever readBytes returns, so after
     * a read their lengths follow the input.
     */
    public byte[] reserved = new byte[69];
    public byte[] digest = new byte[16];
    private String path = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    void writeTo(PacketWriter out) {
        out.writeShort(operation);
        out.writeShortLengthStringTerminated(label, false);
        out.writeShortLengthStringTerminated(description, false);
        // offset is the only eight-byte number; the other counts take two or four bytes.
        out.writeLong(offset);
        out.writeShort(totalFiles);
        out.writeShort(remainingFiles);
        out.writeInt(totalSize);
        // action and status are written as single bytes, keeping their low eight bits, and read
        // back unsigned as 0 to 255.
        out.writeByte(action);
        out.writeByte(status);
        out.writeInt(modifiedTime);
        out.writeInt(crc);
        out.writeInt(fileSize);
        out.writeInt(checkOffset);
        out.writeInt(checkCrc);
        out.writeShortLengthBytes(reserved);
        out.writeShortLengthBytes(digest);
        out.writeShortLengthStringTerminated(path, false);
    }

    void readFrom(ByteReader in) throws IOException {
        operation = in.readShort();
        label = in.readShortLengthStringTerminated(false);
        description = in.readShortLengthStringTerminated(false);
        offset = in.readLong();
        totalFiles = in.readShort();
        remainingFiles = in.readShort();
        totalSize = in.readInt();
        action = in.readUnsignedByte();
        status = in.readUnsignedByte();
        modifiedTime = in.readInt();
        crc = in.readInt();
        fileSize = in.readInt();
        checkOffset = in.readInt();
        checkCrc = in.readInt();
        reserved = in.readBytes();
        digest = in.readBytes();
        path = in.readShortLengthStringTerminated(false);
    }
}
