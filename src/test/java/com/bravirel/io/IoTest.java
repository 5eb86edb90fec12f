/*
 * Tests the byte-level stream classes: endian-aware writing and reading of fixed-width numbers, a
 * counting stream, two digest helpers that hash a whole file or its first bytes, and streams that
 * share one RandomAccessFile position. Bytes produced by written() are read back by both reader
 * types in either byte order, so the writer and the readers must agree on the layout.
 */
package com.bravirel.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import org.junit.Test;

public class IoTest {

    /**
     * Writes a 2-byte short, a 4-byte int, an 8-byte long and three UTF-8 bytes, 17 bytes in all,
     * so the int starts at offset 2.
     */
    private static byte[] written(boolean bigEndian) throws Exception {
        EndianOutputStream out = new EndianOutputStream(bigEndian);
        out.writeShort(-2);
        out.writeInt(0x01020304);
        out.writeLong(0x1122334455667788L);
        out.write("hé".getBytes("UTF-8"));
        return out.toByteArray2();
    }

    @Test
    public void f1EndianRoundTrip() throws Exception {
        byte[] big = written(true);
        // In big-endian order the int's high byte 0x01 sits at offset 2; in little-endian order
        // its low byte 0x04 sits there.
        assertEquals(0x01, big[2]);
        byte[] little = written(false);
        assertEquals(0x04, little[2]);

        EndianDataInputStream data = new EndianDataInputStream(little, false);
        assertEquals(-2, data.readShort());
        assertEquals(0x01020304, data.readInt());
        assertEquals(0x1122334455667788L, data.readLong());
        assertEquals("hé", new String(data.readBytes(3), "UTF-8"));
        assertFalse(data.isBigEndian());

        EndianInputStream in = new EndianInputStream(big).setCharsetName("UTF-8");
        assertEquals(-2, in.readShort());
        assertEquals(0x01020304, in.readInt());
        assertEquals(0x1122334455667788L, in.readLong());
        assertEquals("hé", in.readString(3));
        in = new EndianInputStream(little).useLittleEndian();
        // -2 read as an unsigned short is 0xFFFE. readByte then takes the long's low byte 0x88,
        // which is -0x78 as a signed byte.
        assertEquals(0xFFFE, in.readUnsignedShort());
        assertEquals(0x01020304L, in.readUnsignedInt());
        assertEquals(-0x78, in.readByte());
    }

    @Test
    public void endianStreamsStopAtTheEnd() throws Exception {
        EndianInputStream in = new EndianInputStream(new byte[] {1, 2, 3});
        // the default charset name is hidden, so strings need one set
        try {
            in.readString(1);
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
        // skip returns 2 rather than 10 because it stops at the end of the data. Only two bytes
        // remain, since the failed readString had already used one.
        assertEquals(2, in.skip(10));
        try {
            // Three bytes are one short of a four-byte int, and the reader reports this as
            // EOFException rather than returning a partial value.
            new EndianDataInputStream(new byte[] {1, 2, 3}).readInt();
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void f2CountAndDigest() throws Exception {
        File file = File.createTempFile("digest", ".bin");
        file.deleteOnExit();
        byte[] content = "counting and digest streams".getBytes("US-ASCII");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        CountingInputStream counting = new CountingInputStream(new ByteArrayInputStream(content));
        counting.read();
        // A one-byte read plus a bulk read that asks for 100 bytes but gets the remaining 26 are
        // both counted, so the total equals the 27 content bytes.
        counting.read(new byte[100], 0, 100);
        assertEquals(content.length, counting.getByteCount());
        assertEquals(content.length, counting.getCount());

        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(content);
        StringBuffer hex = new StringBuffer();
        StringBuffer unpadded = new StringBuffer();
        // Builds two hex forms of the same hash: %02x always writes two digits, while toHexString
        // drops the leading zero, so a byte 0x0a gives "0a" in one and "a" in the other.
        for (int i = 0; i < sha1.length; i++) {
            hex.append(String.format("%02x", sha1[i] & 0xFF));
            unpadded.append(Integer.toHexString(sha1[i] & 0xFF));
        }
        assertEquals(hex.toString(), DigestInputStream.digestFile("SHA-1", file).digestHex());
        // the hidden "0" pad of this twin drops the leading zero of small bytes
        assertEquals(unpadded.toString(), DigestingInputStream.computeDigest("SHA-1", file).digestHex());
        // With a length of 5, only the file's first five bytes, "count", are hashed.
        assertArrayEquals(MessageDigest.getInstance("MD5").digest("count".getBytes("US-ASCII")),
                DigestingInputStream.computeDigest("MD5", file, 5).digestBytes());
    }

    @Test
    public void digestOfAShortFileClosesIt() throws Exception {
        File file = File.createTempFile("short", ".bin");
        file.deleteOnExit();
        // Counts open descriptors through /proc/self/fd, which exists on Linux. Forty failed
        // digests of an empty file must not leave five or more extra descriptors, so both helpers
        // must close the file when they throw EOFException.
        File fds = new File("/proc/self/fd");
        int before = fds.list().length;
        for (int i = 0; i < 20; i++) {
            try {
                DigestingInputStream.computeDigest("MD5", file, 10);
                fail();
            } catch (EOFException expected) {
            }
            try {
                DigestInputStream.digestFile("MD5", file, 10);
                fail();
            } catch (EOFException expected) {
            }
        }
        assertTrue(fds.list().length < before + 5);
    }

    @Test
    public void f3RandomAccessRegion() throws Exception {
        File file = File.createTempFile("region", ".bin");
        file.deleteOnExit();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(10);
        raf.seek(4);
        // Both streams use the file's single file pointer, so the write starts at offset 4 and the
        // read starts wherever the later seek leaves it.
        RandomAccessFileOutputStream out = new RandomAccessFileOutputStream(raf);
        out.write(new byte[] {7, 8, 9});
        raf.seek(3);
        RandomAccessFileInputStream in = new RandomAccessFileInputStream(raf);
        byte[] region = new byte[5];
        assertEquals(5, in.read(region, 0, 5));
        // Five bytes from offset 3 are the zero before the written bytes, the three written bytes,
        // and the zero after them. The length stays 10, so writing inside the file does not extend
        // it.
        assertArrayEquals(new byte[] {0, 7, 8, 9, 0}, region);
        in.close();
        assertEquals(10, file.length());
    }
}
