package com.bravirel.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * keeps track of how much data has been read from a stream
 */
public class CountingInputStream extends FilterInputStream {

	private volatile long byteCount;

	public CountingInputStream(InputStream stream) {
		super(stream);
	}

	/**
	 * @return the number of bytes read so far
	 */
	public long getByteCount() {
		return byteCount;
	}

	public long getCount() {
		return byteCount;
	}

	public int read() throws IOException {
		int i = in.read();
		if (i > -1) {
			byteCount++;
		}
		return i;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int bytesRead = in.read(buffer, offset, length);
		if (bytesRead > -1) {
			byteCount += bytesRead;
		}
		return bytesRead;
	}

}
