package com.bravirel.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Adapts a RandomAccessFile to the OutputStream API, writing at the file's current pointer, so
 * existing bytes are overwritten and the file grows past its end.
 */
public class RandomAccessFileOutputStream extends OutputStream {
	private RandomAccessFile file;
	
	public RandomAccessFileOutputStream(RandomAccessFile file) {
		this.file = file;
	}
	public RandomAccessFile getFile() {
		return file;
	}
	@Override
	public void close() throws IOException {
		file.close();
	}
	@Override
	public void write(byte[] b) throws IOException {
		file.write(b);
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}
	/**
	 * Only the low eight bits of b are written, as RandomAccessFile.write(int) does.
	 */
	@Override
	public void write(int b) throws IOException {
		file.write(b);
	}
}
