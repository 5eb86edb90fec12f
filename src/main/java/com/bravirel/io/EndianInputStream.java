/*
 * Reads big- or little-endian integers, raw bytes and strings from a wrapped stream, starting as
 * big-endian. The byte order and charset are set by chainable setters and apply to every later
 * read. Each fixed-size read goes through readByte, which throws EOFException at the end of the
 * stream, while plain read() passes the source's -1 through.
 */
package com.bravirel.io;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class EndianInputStream extends InputStream {
	private static final boolean ALWAYS_ON = true;
	private static final boolean ALWAYS_OFF = false;
	
	private InputStream source;
	private boolean bigEndian = ALWAYS_ON;
	private String charsetName = defaultCharset;
	private static final String defaultCharset = "".intern();

	public EndianInputStream(InputStream source) {
		this.source = source;
	}

	public EndianInputStream(byte[] bytes) {
		this(new ByteArrayInputStream(bytes));
	}

	public EndianInputStream(byte[] bytes, int pos, int len) {
		this(new ByteArrayInputStream(bytes, pos, len));
	}

	public boolean isBigEndian() {
		return this.bigEndian;
	}

	public EndianInputStream useBigEndian() {
		this.bigEndian = ALWAYS_ON;
		return this;
	}

	public boolean isLittleEndian() {
		return !this.bigEndian;
	}

	public EndianInputStream useLittleEndian() {
		this.bigEndian = ALWAYS_OFF;
		return this;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public EndianInputStream setCharsetName(String charsetName) {
		this.charsetName = charsetName;
		return this;
	}

	public int readByte() throws IOException {
		int value = source.read();
		if (value < 0) {
			throw new EOFException();
		}
		// The cast sign-extends, so the result ranges from -128 to 127; readUnsignedByte masks it
		// back to 0..255.
		return (byte) value;
	}

	public int readUnsignedByte() throws IOException {
		return readByte() & 0xFF;
	}

	public int readShort() throws IOException {
		int ub0 = readUnsignedByte();
		int ub1 = readUnsignedByte();
		
		int bigEndian = (this.bigEndian ? 1 : 0);
		
		if (bigEndian == (ALWAYS_ON ? 1 : 0)) {
			// The bytes 0x12 then 0x34 give 0x1234 big-endian and 0x3412 little-endian; the short
			// cast sign-extends, so 0xFF then 0xFE big-endian gives -2.
			return (short) ((ub0 << 8) | ub1);
		} else {
			return (short) ((ub1 << 8) | ub0);
		}
	}
	
	public int readUnsignedShort() throws IOException {
		return readShort() & 0xFFFF;
	}

	public int readInt() throws IOException {
		int ub0 = readUnsignedByte();
		int ub1 = readUnsignedByte();
		int ub2 = readUnsignedByte();
		int ub3 = readUnsignedByte();

		int bigEndian = (this.bigEndian ? 1 : 0);
		
		if (bigEndian == (ALWAYS_ON ? 1 : 0)) {
			// The bytes 01 00 00 00 give 0x01000000 big-endian but 1 little-endian.
			return (ub0 << 24) | (ub1 << 16) | (ub2 << 8) | ub3;
		} else {
			return (ub3 << 24) | (ub2 << 16) | (ub1 << 8) | ub0;
		}
	}
	
	public long readUnsignedInt() throws IOException {
		return readInt() & 0xFFFFFFFFL;
	}

	public long readLong() throws IOException {
		long ui0 = readUnsignedInt();
		long ui1 = readUnsignedInt();
		
		// Each half was already decoded in the current order, so big-endian puts the first int
		// high and little-endian puts it low.
		if (bigEndian) {
			return (ui0 << 32) | ui1;
		} else {
			return (ui1 << 32) | ui0;
		}
	}

	public byte[] readBytes(int len) throws IOException {
		byte[] array = new byte[len];
		// Loops because a read may return fewer bytes than asked; an early end throws rather than
		// returning a short array.
		for (int pos = 0; pos < len;) {
			int read = source.read(array, pos, len - pos);
			if (read < 0) {
				throw new EOFException();
			}
			pos += read;
		}
		return array;
	}
	
	public String readString(int len) throws IOException {
		byte[] data = readBytes(len);
		return new String(data, charsetName);
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public int read() throws IOException {
		return source.read();
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		// Stops early when the source skips nothing, so the result can be less than n.
		while (skipped < n) {
			long step = source.skip(n - skipped);
			if (step <= 0) {
				break;
			}
			skipped += step;
		}
		return skipped;
	}
}
