package com.bravirel.io;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream utility class for supporting reading data in raw form
 *
 */
public class EndianDataInputStream extends FilterInputStream {

	private int bigEndian = 1;

	public EndianDataInputStream(InputStream stream) {
		super(stream);
	}

	/**
	 * @param stream
	 *            the stream to read from
	 * @param bigEndian
	 *            whether to read data in big or little endian
	 */
	public EndianDataInputStream(InputStream stream, boolean bigEndian) {
		super(stream);
		setBigEndian(bigEndian);
	}

	public EndianDataInputStream(byte[] buffer) {
		super(new ByteArrayInputStream(buffer));
	}

	/**
	 *
	 *
	 * @param buffer
	 *            the bytes
	 * @param bigEndian
	 *            whether to read data in big or little endian
	 */
	public EndianDataInputStream(byte[] buffer, boolean bigEndian) {
		super(new ByteArrayInputStream(buffer));
		setBigEndian(bigEndian);
	}

	/**
	 *
	 * @return whether this stream is reading in big endian order
	 */
	public boolean getBigEndian() {
		return (bigEndian & 1) != 0;
	}

	public boolean isBigEndian() {
		return getBigEndian();
	}

	/**
	 *
	 *
	 * @param bigEndian
	 *            whether to read in big endian order
	 */
	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian ? 1 : 0;
	}

	/**
	 * reads enough bytes to fill <b>buffer</b>
	 */
	public void readFully(byte[] buffer) throws IOException {
		this.readFully(buffer, 0, buffer.length);
	}

	/**
	 * reads a number of bytes of <b>length</b>, beginning from <b>offset</b>,
	 * into <b>buffer</b>
	 */
	public void readFully(byte[] buffer, int offset, int length) throws IOException {
		int n = 0;
		while (n < length) {
			int count = this.in.read(buffer, offset + n, length - n);
			if (count < 0) {
				throw new EOFException();
			}
			n += count;
		}
	}

	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	/**
	 * @param amount
	 *            how many bytes to read
	 * @return the bytes read
	 * @throws IOException
	 *             if the stream ends early
	 */
	public byte[] readBytes(int amount) throws IOException {
		byte[] b = new byte[amount];
		readFully(b);
		return b;
	}

	public int readInt() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}

		if (bigEndian == 1) {
			return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
		} else {
			return (ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24);
		}
	}

	public long readLong() throws IOException {
		// mask the int's sign
		long ch1 = readInt() & 0xFFFFFFFFL;
		long ch2 = readInt() & 0xFFFFFFFFL;

		if (bigEndian == 1) {
			return (ch1 << 32) + (ch2 << 0);
		} else {
			return (ch1 << 0) + (ch2 << 32);
		}
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readUnsignedShort() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		if (bigEndian == 1) {
			return (ch1 << 8) + (ch2 << 0);
		} else {
			return (ch1 << 0) + (ch2 << 8);
		}

	}

}
