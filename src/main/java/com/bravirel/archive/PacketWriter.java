/*
 * Builds a byte array in memory: numbers go out big-endian, or little-endian once useLittleEndian
 * is called, and strings and arrays can carry a one-, two- or four-byte length prefix. Output
 * accumulates until toByteArray copies it or reset clears it.
 */
package com.bravirel.archive;

import com.bravirel.net.Utils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Collects numbers, strings and length-prefixed blocks; the counterpart of
 * {@link ByteReader}.
 */
public class PacketWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Set by useLittleEndian and never cleared, not even by reset, so it governs every later
     * number, length prefixes included.
     */
    private boolean littleEndian;

    public void useLittleEndian() {
        littleEndian = true;
    }

    public void writeByte(int value) {
        out.write(value);
    }

    public void writeShort(int value) {
        writeNumber(value, 2);
    }

    public void writeInt(int value) {
        writeNumber(value, 4);
    }

    public void writeLong(long value) {
        writeNumber(value, 8);
    }

    private void writeNumber(long value, int size) {
        for (int i = 0; i < size; i++) {
            // Each byte is the low eight bits of the shifted value: 0x0102 with size 2 gives 01 02
            // big-endian and 02 01 little-endian, and bits above size bytes are dropped.
            out.write((int) (value >> 8 * (littleEndian ? i : size - 1 - i)));
        }
    }

    public void writeBytes(byte[] data) {
        out.write(data, 0, data.length);
    }

    public void writeShortLengthBytes(byte[] data) {
        writeShort(data.length);
        writeBytes(data);
    }

    public void writeByteLengthStringDefault(String value) {
        byte[] data = bytesOf(value);
        // The one-byte prefix keeps only the low eight bits of the length, while all the data
        // bytes are still written.
        writeByte(data.length);
        writeBytes(data);
    }

    public void writeShortLengthStringDefault(String value) {
        writeShortLengthBytes(bytesOf(value));
    }

    public void writeShortLengthStringTerminated(String value, boolean terminated) {
        // An unsupported default encoding fails before any byte is written, so nothing is emitted.
        try {
            writeShortLengthString(value, Utils.defaultEncoding, terminated);
        } catch (IOException e) {
        }
    }

    public void writeShortLengthString(String value, String charset, boolean terminated) throws IOException {
        byte[] data = value.getBytes(charset);
        // With terminated set, the prefix counts the trailing zero: two encoded bytes give a
        // prefix of 3 and a 0 byte after them.
        writeShort(data.length + (terminated ? 1 : 0));
        writeBytes(data);
        if (terminated) writeByte(0);
    }

    public void writeIntLengthBytes(String value) {
        byte[] data = bytesOf(value);
        writeInt(data.length);
        writeBytes(data);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public int size() {
        return out.size();
    }

    public void reset() {
        out.reset();
    }

    private static byte[] bytesOf(String value) {
        try {
            return value.getBytes(Utils.defaultEncoding);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset when Utils.defaultEncoding is
            // unsupported.
            return value.getBytes();
        }
    }
}
