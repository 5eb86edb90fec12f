/*
 * Writes shorts, ints and longs in big- or little-endian order to a wrapped stream, big-endian
 * unless a constructor or setBigEndian says otherwise. The constructors without a stream write
 * into an in-memory buffer, whose bytes toByteArray2 returns.
 */
package com.bravirel.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EndianOutputStream extends FilterOutputStream {
	// 1 for big-endian byte order, 0 for little-endian
	private int bigEndian = 1;

	public EndianOutputStream(OutputStream out) {
		super(out);
	}

	public EndianOutputStream(OutputStream out, boolean bigEndian) {
		super(out);
		setBigEndian(bigEndian);
	}

	public EndianOutputStream() {
		super(new ByteArrayOutputStream());
	}

	public EndianOutputStream(boolean bigEndian) {
		super(new ByteArrayOutputStream());
		setBigEndian(bigEndian);
	}

	public boolean isBigEndian() {
		int bigEndian = this.bigEndian;
		bigEndian = (bigEndian == 1 ? 1 : 0);
		return (bigEndian & 1) != 0;
	}

	public void setBigEndian(boolean bigEndian) {
		int bigEndians = (bigEndian ? 1 : 0);
		bigEndians = (bigEndians != 0 ? 1 : 0);
		this.bigEndian = bigEndians;
	}
	
	public byte[] toByteArray2() {
		int outlen = 0;
		
		// Only a ByteArrayOutputStream, whether made by those constructors or passed in, yields
		// data; any other stream gives an empty array.
		int inMemory = (out instanceof ByteArrayOutputStream ? 1 : 0);
		if (inMemory != 0) {
			return ((ByteArrayOutputStream)out).toByteArray();
		}
		
		return new byte[outlen];
	}

	public void writeByte(int v) throws IOException {
		out.write(v);
	}

	public void writeInt(int v) throws IOException {
		switch (bigEndian) {
			case 1:
				// 0x01020304 is written as 01 02 03 04 here and as 04 03 02 01 in the
				// little-endian branch.
				out.write(v >>> 24 & 0xFF);
				out.write(v >>> 16 & 0xFF);
				out.write(v >>> 8 & 0xFF);
				out.write(v >>> 0 & 0xFF);
				return;
			default:
		}
		out.write(v >>> 0 & 0xFF);
		out.write(v >>> 8 & 0xFF);
		out.write(v >>> 16 & 0xFF);
		out.write(v >>> 24 & 0xFF);
	}

	public void writeLong(long v) throws IOException {
		switch (bigEndian) {
			case 1:
				// The high int goes first when big-endian and the low int goes first otherwise,
				// each in the same order, so all eight bytes follow one order.
				writeInt((int)(v >>> 32 & 0xFFFFFFFFL));
				writeInt((int)(v >>> 0 & 0xFFFFFFFFL));
				return;
			default:
		}
		writeInt((int)(v >>> 0 & 0xFFFFFFFFL));
		writeInt((int)(v >>> 32 & 0xFFFFFFFFL));
	}

	public void writeShort(int v) throws IOException {
		switch (bigEndian) {
			case 1:
				// Only the low 16 bits are written; any higher bits of v are dropped.
				out.write(v >>> 8 & 0xFF);
				out.write(v >>> 0 & 0xFF);
				return;
			default:
		}
		out.write(v >>> 0 & 0xFF);
		out.write(v >>> 8 & 0xFF);
	}
}
