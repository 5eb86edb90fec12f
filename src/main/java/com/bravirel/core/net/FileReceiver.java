package com.bravirel.core.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Receives the files of a transfer into a directory, under the paths the sender gives them; a path that leads out of it is refused. */
public class FileReceiver extends FileStream {
	private File directory = new File(System.getProperty("user.dir"));

	public FileReceiver(InetSocketAddress endpoint) {
		super(endpoint);
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	void transfer(DataInputStream in, DataOutputStream out) throws IOException {
		File root = directory.getCanonicalFile();
		for (String path = in.readUTF(); path.length() != 0; path = in.readUTF()) {
			File file = new File(root, path).getCanonicalFile();
			File branch = file.getParentFile();
			while (branch != null && !branch.equals(root)) {
				branch = branch.getParentFile();
			}
			if (branch == null) {
				throw new IOException(path + " is not inside " + root);
			}
			file.getParentFile().mkdirs();
			long length = in.readLong();
			OutputStream saved = new FileOutputStream(file);
			try {
				copy(file, length, in, saved);
			} finally {
				saved.close();
			}
		}
		out.write(0);
		out.flush();
	}
}
