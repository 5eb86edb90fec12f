package com.bravirel.io;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EndianInputStream extends FilterInputStream {
    private int byteOrder = 1;

    public EndianInputStream(InputStream in) {
        super(in);
    }

    public EndianInputStream(InputStream in, boolean bigEndian) {
        super(in);
        this.setBigEndian(bigEndian);
    }

    public EndianInputStream(byte[] data) {
        super(new ByteArrayInputStream(data));
    }

    public EndianInputStream(byte[] data, boolean bigEndian) {
        super(new ByteArrayInputStream(data));
        this.setBigEndian(bigEndian);
    }

    public boolean isBigEndian() {
        return ((!Config.flag ? (this.byteOrder == 1 ? 1 : 0) : this.byteOrder) & 1) != 0;
    }

    public void setBigEndian(boolean bigEndian) {
        this.byteOrder = !Config.flag ? (bigEndian ? 1 : 0) : (bigEndian ? 1 : 0);
    }

    public void readFully(byte[] data) throws IOException {
        this.readFully(data, 0, data.length);
    }

    public void readFully(byte[] data, int start, int length) throws IOException {
        int count;
        for (int i = 0; i < length; i += count) {
            count = this.in.read(data, start + i, length - i);
            if (count < 0) {
                throw new EOFException();
            }
        }
    }

    public byte readByte() throws IOException {
        return (byte) this.readUnsignedByte();
    }

    public int readUnsignedByte() throws IOException {
        int c = this.in.read();
        if (!Config.flag && c < 0) {
            throw new EOFException();
        }
        return !Config.flag ? c : c;
    }

    public byte[] readBytes(int byteCount) throws IOException {
        byte[] bytes = new byte[byteCount];
        this.readFully(bytes);
        return bytes;
    }

    public int readInt() throws IOException {
        int b1 = this.in.read();
        int b2 = this.in.read();
        int b3 = this.in.read();
        int b4 = this.in.read();
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
        }
        switch (this.byteOrder) {
            case 1: {
                return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
            }
            default: {
                return (b1 << 0) + (b2 << 8) + (b3 << 16) + (b4 << 24);
            }
        }
    }

    public long readLong() throws IOException {
        long i1 = (long) this.readInt() & 0xFFFFFFFFL;
        long i2 = (long) this.readInt() & 0xFFFFFFFFL;
        switch (this.byteOrder) {
            case 1: {
                return (i1 << 32) + (i2 << 0);
            }
            default: {
                return (i1 << 0) + (i2 << 32);
            }
        }
    }

    public short readShort() throws IOException {
        return (short) this.readUnsignedShort();
    }

    public int readUnsignedShort() throws IOException {
        int b1 = this.in.read();
        int b2 = this.in.read();
        if ((b1 | b2) < 0) {
            throw new EOFException();
        }
        switch (this.byteOrder) {
            case 1: {
                return (b1 << 8) + (b2 << 0);
            }
            default: {
                return (b1 << 0) + (b2 << 8);
            }
        }
    }
}
