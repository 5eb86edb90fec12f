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

/**
 * Input stream that updates a message digest with every byte read.
 *
 */
public class DigestInputStream extends FilterInputStream {

	private MessageDigest digest;

	private static final int BUFFER_SIZE = 1024;

	private static final String[] strings = new String[] { decode(""), decode(""), decode("") };

	/**
	 * XORs every character with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 27;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 46;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 56;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Digests the given file.
	 *
	 * @param file
	 *            the file to digest
	 * @return a stream holding the digest computed with the default algorithm
	 * @throws IOException
	 *             if there are problems reading
	 */
	public static DigestInputStream digestFile(File file) throws IOException {
		return digestFile(strings[0], file, file.length());
	}

	/**
	 * Digests the start of the given file.
	 *
	 * @param file
	 *            the file to digest
	 * @param length
	 *            how much of the file to read
	 * @return a stream holding the digest computed with the default algorithm
	 * @throws IOException
	 *             if there are problems reading
	 */
	public static DigestInputStream digestFile(File file, long length) throws IOException {
		return digestFile(strings[0], file, length);
	}

	/**
	 * Digests the given file.
	 *
	 * @param algorithm
	 *            the message digest algorithm to use
	 * @param file
	 *            the file to digest
	 * @return a stream holding the digest computed for the file
	 * @throws IOException
	 *             if there is a problem
	 */
	public static DigestInputStream digestFile(String algorithm, File file) throws IOException {
		return digestFile(algorithm, file, file.length());
	}

	/**
	 * Digests the start of the given file.
	 *
	 * @param algorithm
	 *            the message digest algorithm to use
	 * @param file
	 *            the file to digest
	 * @param length
	 *            how much of the file to read
	 * @return a stream holding the digest computed for the file
	 * @throws IOException
	 *             if there is a problem
	 */
	public static DigestInputStream digestFile(String algorithm, File file, long length) throws IOException {
		DigestInputStream dis = null;
		FileInputStream fis = null;
		byte[] buff = new byte[BUFFER_SIZE];
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			dis = new DigestInputStream(new BufferedInputStream(fis = new FileInputStream(file)), digest);

			long n = 0;
			while (n < length) {
				int size = dis.read(buff, 0, (int) Math.min(BUFFER_SIZE, length - n));
				if (size == -1) {
					throw new EOFException("");
				}
				if (size > 0) {
					n += size;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(strings[1] + algorithm);
		} catch (Throwable e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
			}
			throw e;
		}
		return dis;
	}

	/**
	 * Creates a digest input stream associated with the specified input stream,
	 * with the default digest algorithm.
	 *
	 * @param input
	 *            an input stream to digest
	 * @throws NoSuchAlgorithmException
	 *             if the default algorithm is not available
	 */
	public DigestInputStream(InputStream input) throws NoSuchAlgorithmException {
		this(input, MessageDigest.getInstance(strings[2]));
	}

	/**
	 * Creates a digest input stream associated with the specified input stream and
	 * message digest.
	 *
	 * @param stream
	 *            an input stream to digest
	 * @param digest
	 *            the digest to associated with the stream
	 */
	public DigestInputStream(InputStream stream, MessageDigest digest) {
		super(stream);
		this.digest = digest;
	}

	/**
	 * @return the digest associated with the stream
	 */
	public MessageDigest getDigest() {
		return digest;
	}

	/**
	 * Assigns the specified digest to the stream. The digest may be set to
	 * <code>null</code>.
	 *
	 * @param digest
	 *            the new digest for the stream
	 */
	public void setDigest(MessageDigest digest) {
		this.digest = digest;
	}

	/**
	 * computes the digest for the object
	 *
	 * @return the computed digest
	 */
	public byte[] computeDigest() {
		return digest.digest();
	}

	/**
	 * creates the digest for the object
	 *
	 * @return the computed digest, formatted as hex
	 */
	public String digestHex() {
		byte[] b = computeDigest();

		StringBuffer sb = new StringBuffer(b.length * 2);

		for (int i = 0; i < b.length; ++i) {
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				sb.append("0");
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Reads a byte, and adds it to the digest if it exists.
	 */
	@Override
	public int read() throws IOException {
		int i = in.read();
		if (i > -1) {
			digest.update((byte) i);
		}
		return i;
	}

	/**
	 * Reads bytes into a passed array, and adds those bytes to the digest.
	 */
	@Override
	public int read(byte[] input, int offset, int length) throws IOException {
		int n = in.read(input, offset, length);
		if (n > -1) {
			digest.update(input, offset, n);
		}
		return n;
	}

}
