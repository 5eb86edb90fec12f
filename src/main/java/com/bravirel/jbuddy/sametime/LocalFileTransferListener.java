/*
 * Turns file-transfer callbacks for a LocalSessionHandler into FileSessionEvent notifications on
 * the listeners the handler exposes, keeping its transferring flag current. A start sets the flag
 * and reports connected, then beginTransfer. Completion reports endTransfer and then runs the stop
 * path. A stop clears the flag and reports lostConnection with an IOException. Declines and
 * byte-count updates are ignored.
 */
package com.bravirel.jbuddy.sametime;

import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferListener;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

import java.io.IOException;

public class LocalFileTransferListener implements FileTransferListener
{

	private final LocalSessionHandler owner;

	protected LocalFileTransferListener(LocalSessionHandler owner)
	{
		this.owner = owner;
	}

	public void fileTransferStarted(FileTransferEvent event)
	{
		// Set before any listener runs, so listeners already see the session as transferring.
		owner.transferring = true;
		LocalSessionHandler.getConnectedListener(owner).connected(new FileSessionEvent(owner));
		LocalSessionHandler.getBeginTransferListener(owner).beginTransfer(new FileSessionEvent(owner));
	}

	public void fileTransferCompleted(FileTransferEvent event)
	{
		LocalSessionHandler.getEndTransferListener(owner).endTransfer(new FileSessionEvent(owner));
		// Because completion goes through fileTransferStopped, each finished transfer is also
		// reported as a lost connection carrying an IOException.
		fileTransferStopped(event);
	}

	public void fileTransferDeclined(FileTransferEvent event)
	{
	}

	public void fileTransferStopped(FileTransferEvent event)
	{
		owner.transferring = false;
		FileSessionEvent ioEvent = new FileSessionEvent(owner);
		// The exception message is the text prepared in the static block below.
		ioEvent.setException(new IOException(ioErrorMessage));
		LocalSessionHandler.getLostConnectionListener(owner).lostConnection(ioEvent);
	}

	public void bytesTransferredUpdate(FileTransferEvent event)
	{
	}

	private static final String ioErrorMessage;

	// XOR-decodes the stored text
	static
	{
		char chars[] = "".toCharArray();
		int i = 0;
		// Guards the do-while so an empty array is never indexed.
		if(chars.length > 0)
		do
		{
			int key;
			// Key repeats every five characters; index 8 gives 8 % 5 = 3 and uses key 11.
			switch(i % 5)
			{
			case 0:
				key = 98;
				break;
			case 1:
				key = 103;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 11;
				break;
			default:
				key = 20;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		while(i < chars.length);
		ioErrorMessage = new String(chars).intern();
	}

}
