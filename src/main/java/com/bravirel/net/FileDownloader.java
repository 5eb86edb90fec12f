/*
 * Pulls one named file from the remote side as a SessionState client. download sends the chunk
 * size and requires status 1, asks for the target, and records the offered name and size. The
 * listener's transferOffered then decides whether to accept by calling setWriteEnabled(true). If
 * accepted, data is requested from offset 0 and each data block is appended to a file of that name
 * in directory until the announced size is reached. An unexpected message type surfaces as an
 * IOException.
 */
package com.bravirel.net;

import com.bravirel.archive.Block;
import com.bravirel.archive.DataBlock;
import com.bravirel.archive.InfoResponse;
import com.bravirel.archive.ReadRequest;
import com.bravirel.archive.SessionState;
import com.bravirel.archive.StartRequest;
import com.bravirel.archive.StatusResponse;
import com.bravirel.archive.WriteRequest;
import com.bravirel.markup.ObjectWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloader extends SessionState
{
	/**
	 * The default save directory is the filesystem root.
	 */
	private File directory = new File(File.separator);
	private int chunkSize = 100;
	/**
	 * Milliseconds slept after each message received in the transfer loop.
	 */
	private long pollDelay = 5;
	private String target = "";
	private String fileName;
	private int fileSize;
	private FileOutputStream output;
	private boolean writeEnabled;
	private int received;
	
	public FileDownloader()
	{
		super(1, false);
	}

	protected void download() throws IOException
	{
		try
		{
			WriteRequest query = new WriteRequest();
			query.blockSize = chunkSize;
			send(query);
			// Each receive() result is cast to the expected type; a different type throws
			// ClassCastException, which is turned into an IOException below.
			if (((StatusResponse)receive()).status != 1) throw new IOException(errorMessages[0]);
			ReadRequest request = new ReadRequest();
			request.name = target;
			request.blockSize = chunkSize;
			send(request);
			InfoResponse info = (InfoResponse)receive();
			// getName drops the remote directory part, so "/x/y/report.txt" is saved as report.txt
			// directly in directory.
			fileName = new File(info.path).getName();
			fileSize = info.size;
			// Reset before the offer, so the listener must opt in each time, from inside
			// transferOffered, before it returns.
			writeEnabled = false;
			received = 0;
			listener.transferOffered(new ObjectWrapper(this));
			if (writeEnabled)
			{
				StartRequest range = new StartRequest();
				range.mode = 1;
				range.offset = 0;
				range.blockSize = chunkSize;
				send(range);
				listener.transferStarted(new ObjectWrapper(this));
				output = new FileOutputStream(new File(directory, fileName));
				while (received < fileSize)
				{
					Block msg = receive();
					if (msg.getType() == 6)
					{
						byte[] data = ((DataBlock) msg).data;
						// Rejects a block that would pass the announced size: with fileSize 250
						// and received 200, a 100-byte block gives 300 > 250 and throws.
						if (received + data.length > fileSize)
							throw new IOException(errorMessages[1]);
						output.write(data);
						received += data.length;
					}
					else handleBlock(msg);
					try {Thread.sleep(pollDelay);} catch (Exception x) {}
				}
				listener.transferFinished(new ObjectWrapper(this));
				output.close();
			}
		}
		catch (ClassCastException wrongMessageX)
		{
			throw new IOException(errorMessages[2]);
		}
		close();
	}
	
	public void setWriteEnabled(boolean value)
	{
		writeEnabled = value;
	}
	
	public synchronized void close()
	{
		super.close();
		try 
		{
			// If the offer was declined, output was never opened, and any exception from closing
			// it is swallowed.
			output.close();
		}
		catch (Exception x) {}
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public int getFileSize()
	{
		return fileSize;
	}
	
	public int getReceived()
	{
		return received;
	}
	
	public String getTarget()
	{
		return target;
	}
	
	public File getDirectory()
	{
		return directory;
	}
	
	public void setTarget(String target)
	{
		this.target = target;
	}
	
	public void setDirectory(File directory)
	{
		// A path that is not an existing directory is ignored, and the previous directory is kept.
		if (directory.isDirectory()) this.directory = directory;
	}

	// Undoes the XOR masking applied to the string constants.
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 67; break;
				case 1: key = 98; break;
				case 2: key = 70; break;
				case 3: key = 83; break;
				default: key = 99; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	/**
	 * The three texts thrown by download: 0 for a refused status, 1 for a block past the size, 2
	 * for an unexpected message type.
	 */
	private static final String[] errorMessages =
	{
		decode(""),
		decode(""),
		decode("")
	};
}
