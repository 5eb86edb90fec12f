package com.bravirel.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EndianOutputStream extends FilterOutputStream {
    private int bigEndian = 1;

    public EndianOutputStream(OutputStream out) {
        super(out);
    }

    public EndianOutputStream(OutputStream out, boolean bigEndian) {
        super(out);
        this.setBigEndian(bigEndian);
    }

    public EndianOutputStream() {
        super(new ByteArrayOutputStream());
    }

    public EndianOutputStream(boolean bigEndian) {
        super(new ByteArrayOutputStream());
        this.setBigEndian(bigEndian);
    }

    public boolean isBigEndian() {
        return ((!Config.flag ? (this.bigEndian == 1 ? 1 : 0) : this.bigEndian) & 1) != 0;
    }

    public void setBigEndian(boolean bigEndian) {
        this.bigEndian = !Config.flag ? (bigEndian ? 1 : 0) : (bigEndian ? 1 : 0);
    }

    public byte[] toByteArray2() {
        return !Config.flag ? (this.out instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) this.out).toByteArray() : new byte[0]) : new byte[this.out instanceof ByteArrayOutputStream ? 1 : 0];
    }

    public void writeByte(int v) throws IOException {
        this.out.write(v);
    }

    public void writeInt(int v) throws IOException {
        OutputStream os;
        if (!Config.flag) {
            switch (this.bigEndian) {
                case 1: {
                    this.out.write(v >>> 24 & 0xFF);
                    this.out.write(v >>> 16 & 0xFF);
                    this.out.write(v >>> 8 & 0xFF);
                    this.out.write(v >>> 0 & 0xFF);
                    return;
                }
                default: {
                    this.out.write(v >>> 0 & 0xFF);
                    this.out.write(v >>> 8 & 0xFF);
                    this.out.write(v >>> 16 & 0xFF);
                }
            }
            os = this.out;
        } else {
            os = this;
        }
        os.write(v >>> 24 & 0xFF);
    }

    public void writeLong(long v) throws IOException {
        if (!Config.flag) {
            switch (this.bigEndian) {
                case 1: {
                    this.writeInt((int) (v >>> 32 & 0xFFFFFFFFL));
                    this.writeInt((int) (v >>> 0 & 0xFFFFFFFFL));
                    return;
                }
                default: {
                    this.writeInt((int) (v >>> 0 & 0xFFFFFFFFL));
                }
            }
        }
        this.writeInt((int) (v >>> 32 & 0xFFFFFFFFL));
    }

    public void writeShort(int v) throws IOException {
        OutputStream os;
        if (!Config.flag) {
            switch (this.bigEndian) {
                case 1: {
                    this.out.write(v >>> 8 & 0xFF);
                    this.out.write(v >>> 0 & 0xFF);
                    return;
                }
                default: {
                    this.out.write(v >>> 0 & 0xFF);
                }
            }
            os = this.out;
        } else {
            os = this;
        }
        os.write(v >>> 8 & 0xFF);
    }
}
