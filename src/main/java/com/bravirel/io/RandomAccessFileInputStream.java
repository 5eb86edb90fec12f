/*
 * Adapts a RandomAccessFile to the InputStream API, so each read starts at the file's current
 * pointer and moves it forward.
 */
package com.bravirel.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileInputStream extends InputStream {
	private RandomAccessFile file;
	
	public RandomAccessFileInputStream(RandomAccessFile file) {
		this.file = file;
	}
	public RandomAccessFile getFile() {
		return file;
	}
	/**
	 * Closing the stream also closes the wrapped file, which getFile hands out to other callers.
	 */
	@Override
	public void close() throws IOException {
		file.close();
	}
	@Override
	public int read() throws IOException {
		return file.read();
	}
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}
}
