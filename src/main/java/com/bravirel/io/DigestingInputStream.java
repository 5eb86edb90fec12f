/*
 * Wraps an input stream and feeds each byte it hands to callers into a MessageDigest, so the
 * digest covers exactly what was read. The computeDigest factories open a file, read it up to a
 * given length through a new wrapper, and return that wrapper with its digest already updated,
 * ready for digestBytes or digestHex. The returned wrapper still holds the open file, which the
 * caller must close. When Config.flag is set, reads pass bytes through without updating the digest
 * and the factory loop reads nothing.
 */
package com.bravirel.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestingInputStream extends FilterInputStream {
    /**
     * Built once at class load: index 0 is the default algorithm for the file overloads, index 1
     * the algorithm for the one-argument constructor, index 2 the prefix of the unknown-algorithm
     * message.
     */
    private static final String[] constants = new String[] { decrypt("".toCharArray()), decrypt("".toCharArray()), decrypt("".toCharArray()) };

    private MessageDigest digest;
    private static final int BUFFER_SIZE = 1024;

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Uses the file's current length as the limit, so the whole file is digested.
     */
    public static DigestingInputStream computeDigest(File file) throws IOException {
        return DigestingInputStream.computeDigest(constants[0], file, file.length());
    }

    public static DigestingInputStream computeDigest(File file, long length) throws IOException {
        return DigestingInputStream.computeDigest(constants[0], file, length);
    }

    public static DigestingInputStream computeDigest(String algorithm, File file) throws IOException {
        return DigestingInputStream.computeDigest(algorithm, file, file.length());
    }

    public static DigestingInputStream computeDigest(String algorithm, File file, long length) throws IOException {
        // Read once on entry, so the loop and the cleanup in finally both see the same value even
        // if the flag changes meanwhile.
        boolean flag = Config.flag;
        FileInputStream fin = null;
        try {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                DigestingInputStream in = new DigestingInputStream(new BufferedInputStream(fin = new FileInputStream(file)), digest);
                byte[] buffer = new byte[BUFFER_SIZE];
                long total = 0L;
                // Reads in chunks of at most 1024 bytes capped by what remains, e.g. length 2500
                // reads 1024, 1024, then 452 when each read fills its request; a read of 0 leaves
                // total unchanged.
                while (!flag && total < length) {
                    // The cast cannot overflow because the minimum never exceeds 1024.
                    int read = in.read(buffer, 0, (int) Math.min(BUFFER_SIZE, length - total));
                    if (read == -1) {
                        // The stream ended before length bytes were read, such as when the file
                        // shrank or length exceeds its size.
                        throw new EOFException("");
                    }
                    if (read > 0) {
                        total += read;
                    }
                }
                // Clearing fin stops the finally block from closing the file that the returned
                // wrapper still reads from.
                fin = null;
                return in;
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(
                        constants[2] + algorithm);
            }
        } finally {
            // Closes the file on any exception thrown after it opened, such as the EOFException
            // above; close failures are ignored.
            if (!flag && fin != null) {
                try {
                    fin.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public DigestingInputStream(InputStream in) throws NoSuchAlgorithmException {
        this(in, MessageDigest.getInstance(constants[1]));
    }

    public DigestingInputStream(InputStream in, MessageDigest digest) {
        super(in);
        this.digest = digest;
    }

    public MessageDigest getDigest() {
        return this.digest;
    }

    public void setDigest(MessageDigest digest) {
        this.digest = digest;
    }

    /**
     * MessageDigest.digest finishes and resets the digest, so a second call covers only bytes read
     * after the first.
     */
    public byte[] digestBytes() {
        return this.digest.digest();
    }

    public String digestHex() {
        // Goes through digestBytes, so it also resets the digest.
        byte[] bytes = this.digestBytes();
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; !Config.flag && i < bytes.length; ++i) {
            // Masking with 255 turns a signed byte into 0 to 255, e.g. -1 becomes 255 and prints
            // as ff.
            String str = !Config.flag ? Integer.toHexString(bytes[i] & 255) : Integer.toHexString(bytes[i] & 255);
            if (!Config.flag && str.length() == 1) {
                buffer.append("");
            }
            if (!Config.flag) {
                buffer.append(str);
            }
        }
        return buffer.toString();
    }

    @Override
    public int read() throws IOException {
        int b = this.in.read();
        // End of stream (-1) is not fed to the digest.
        if (!Config.flag && b > -1) {
            this.digest.update((byte) b);
        }
        return !Config.flag ? b : b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = this.in.read(b, off, len);
        // Only the count bytes actually filled at off are digested; -1 at end of stream skips the
        // update.
        if (!Config.flag && count > -1) {
            this.digest.update(b, off, count);
        }
        return !Config.flag ? count : count;
    }
}
