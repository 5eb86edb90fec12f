/*
 * Computes a 16-bit ones'-complement checksum by subtracting big-endian 16-bit words of input from
 * a running total. Files and streams are read in 10 KB chunks that all go through update, which
 * does the arithmetic. The static helpers do this on a fresh instance. The total and a byte
 * counter are shared state under the instance lock, and the counter keeps word pairing right when
 * input arrives in pieces.
 */
package com.bravirel.archive;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChecksumCalculator {

    private static final int BUFFER_SIZE = 1024*10;


    public static long checksum(File file) throws IOException {
        ChecksumCalculator checksumCalculator = new ChecksumCalculator();
        checksumCalculator.updateFile(file);
        return checksumCalculator.getSum();
    }

    public static long checksum(File file, int length) throws IOException {
        ChecksumCalculator checksumCalculator = new ChecksumCalculator();
        checksumCalculator.updateFile(file, length);
        return checksumCalculator.getSum();
    }

    /**
     * Kept shifted left 16 bits, so getSum returns, and setSum must be given, that form; update
     * shifts it down before working.
     */
    private long sum;

    /**
     * Bytes taken since the last reset. Its parity decides whether the next byte is a high or low
     * half; setSum leaves it alone.
     */
    private long count;

    public ChecksumCalculator() {
        sum = 0L;
    }

    synchronized public long getSum() {
        return sum;
    }

    synchronized public void reset() {
        sum = 0L;
        count = 0L;
    }

    synchronized public void setSum(long sum0) {
        sum = sum0;
    }

    synchronized public void updateFile(File file) throws IOException {
        InputStream stream = new FileInputStream(file);
        updateStream(stream);
        stream.close();
    }

    synchronized public void updateFile(File file, int length) throws IOException {
        InputStream stream = new FileInputStream(file);
        updateStream(stream, length);
        stream.close();
    }

    synchronized public void updateStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        while(true) {
            int altLength = inputStream.read(buffer);
            if (altLength < 0) {
                break;
            } else if (altLength > 0) {
                update(buffer, 0, altLength);
            }
        }
    }

    /**
     * Reads exactly length bytes and throws EOFException if the stream ends first; a zero-byte
     * read just loops, and a length of 0 or less reads nothing.
     */
    synchronized public void updateStream(InputStream inputStream, int length) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int offset = 0;
        while(offset < length) {
            int altLength = Math.min(BUFFER_SIZE, length-offset);
            altLength = inputStream.read(buffer, 0, altLength);
            if (altLength < 0) {
                throw new EOFException();
            } else if (altLength > 0) {
                update(buffer, 0, altLength);
                offset += altLength;
            }
        }
    }


    synchronized public void update(byte[] bytes, int offset, int length) {
        sum = (sum >> 16) & 0xFFFFL;
        // even bytes are the high half of a 16-bit word, odd bytes the low half
        for(int i = 0; i < length; i++) {
            int value = bytes[offset + i]&0xff;
            sum -= value << ((1 - ((count + i)%2))*8);
        }
        count += length;
        // fold borrows back into the low 16 bits
        while(sum < 0)
            sum = (sum & 0xFFFFL) - ((~sum >> 16) & 0xFFFFL) - 1L;
        // Example: from 0, bytes 01 02 give -0x0102, which folds to 0xFEFD and is stored as
        // 0xFEFD0000.
        sum = (sum<<16)&0xFFFFFFFFFFFFFFFFL;
    }
}
