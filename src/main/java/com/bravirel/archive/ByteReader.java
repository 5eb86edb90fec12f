package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers, strings and length-prefixed blocks from a stream; numbers are
 * big-endian until {@link #useLittleEndian()} is called.
 */
public class ByteReader {
    public static boolean flag;
    public static boolean altFlow;
    public static int bytesRead;

    private final InputStream in;
    private boolean littleEndian;

    public ByteReader(InputStream in) {
        this.in = in;
    }

    public ByteReader(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    public void useLittleEndian() {
        littleEndian = true;
    }

    public int readUnsignedByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    public int readByte() throws IOException {
        return readUnsignedByte();
    }

    /** Reads an unsigned 16-bit number. */
    public int readShort() throws IOException {
        return (int) readNumber(2);
    }

    public int readInt() throws IOException {
        return (int) readNumber(4);
    }

    public long readLong() throws IOException {
        return readNumber(8);
    }

    private long readNumber(int size) throws IOException {
        long value = 0;
        for (int i = 0; i < size; i++) {
            long b = readUnsignedByte();
            value = littleEndian ? value | b << (8 * i) : value << 8 | b;
        }
        return value;
    }

    public byte[] readBytes(int length) throws IOException {
        byte[] data = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(data, n, length - n);
            if (r < 0) throw new EOFException();
            n += r;
        }
        return data;
    }

    /** Reads a block preceded by its 16-bit length. */
    public byte[] readBytes() throws IOException {
        return readBytes(readShort());
    }

    /** Reads a string preceded by its 8-bit length, in the default encoding. */
    public String readString() throws IOException {
        return new String(readBytes(readUnsignedByte()), Utils.defaultEncoding);
    }

    public String readShortLengthStringTerminated(boolean terminated) throws IOException {
        return readShortLengthString(Utils.defaultEncoding, terminated);
    }

    /** Reads a string preceded by its 16-bit length; a terminated one ends with a zero byte. */
    public String readShortLengthString(String charset, boolean terminated) throws IOException {
        byte[] data = readBytes();
        int length = terminated && data.length > 0 && data[data.length - 1] == 0 ? data.length - 1 : data.length;
        return new String(data, 0, length, charset);
    }

    /** Reads a string preceded by its 32-bit length. */
    public String readIntLengthBytes() throws IOException {
        return new String(readBytes(readInt()), Utils.defaultEncoding);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void skip(long count) throws IOException {
        readBytes((int) count);
    }

    public void close() throws IOException {
        in.close();
    }
}
