package com.bravirel.net;

import com.bravirel.net2.AttributedPropertyMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloader extends Connection3
{
	private File directory = new File(File.separator);
	private int chunkSize = 100;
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
			QueryMessage query = new QueryMessage();
			query.chunkSize = chunkSize;
			send(query);
			if (((StatusMessage)receive()).status != 1) throw new IOException(errorMessages[0]);
			RequestMessage request = new RequestMessage();
			request.target = target;
			request.chunkSize = chunkSize;
			send(request);
			InfoMessage info = (InfoMessage)receive();
			fileName = new File(info.path).getName();
			fileSize = info.size;
			writeEnabled = false;
			received = 0;
			listener.downloadRequested(new AttributedPropertyMap(this));
			if (writeEnabled)
			{
				RangeMessage range = new RangeMessage();
				range.mode = 1;
				range.offset = 0;
				range.chunkSize = chunkSize;
				send(range);
				listener.downloadStarted(new AttributedPropertyMap(this));
				output = new FileOutputStream(new File(directory, fileName));
				while (received < fileSize)
				{
					Message msg = receive();
					if (msg.getKind() == 6)
					{
						byte[] data = ((ByteMessage) msg).data;
						if (received + data.length > fileSize)
							throw new IOException(errorMessages[1]);
						output.write(data);
						received += data.length;
					}
					else handleMessage(msg);
					try {Thread.sleep(pollDelay);} catch (Exception x) {}
				}
				listener.downloadFinished(new AttributedPropertyMap(this));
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

	private static final String[] errorMessages =
	{
		decode(""),
		decode(""),
		decode("")
	};
}
