/*
 * Turns file-transfer callbacks for a RemoteSessionHandler into FileSessionEvent notifications on
 * the listeners the handler exposes, keeping its transferring flag current through static
 * accessors. A start sets the flag and reports accepted, connected and beginTransfer. Completion
 * reports endTransfer and then runs the stop path. A stop clears the flag and reports
 * lostConnection with an IOException. A decline reports declined, and byte-count updates are
 * ignored.
 */
package com.bravirel.jbuddy.sametime;

import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferListener;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;

import java.io.IOException;

public class RemoteFileTransferListener implements FileTransferListener
{

	private final RemoteSessionHandler owner;

	protected RemoteFileTransferListener(RemoteSessionHandler owner)
	{
		this.owner = owner;
	}

	public void fileTransferStarted(FileTransferEvent event)
	{
		RemoteSessionHandler.setTransferring(owner, true);
		// Listeners get accepted, connected and beginTransfer in that order, each with its own
		// event object.
		RemoteSessionHandler.getAcceptedListener(owner).accepted(new FileSessionEvent(owner));
		RemoteSessionHandler.getConnectedListener(owner).connected(new FileSessionEvent(owner));
		RemoteSessionHandler.getBeginTransferListener(owner).beginTransfer(new FileSessionEvent(owner));
	}

	public void fileTransferCompleted(FileTransferEvent event)
	{
		RemoteSessionHandler.getEndTransferListener(owner).endTransfer(new FileSessionEvent(owner));
		// Completion reuses the stop path, so a finished transfer is also reported as a lost
		// connection.
		fileTransferStopped(event);
	}

	public void fileTransferDeclined(FileTransferEvent event)
	{
		// Only declined is reported here; the transferring flag is left unchanged.
		RemoteSessionHandler.getDeclinedListener(owner).declined(new FileSessionEvent(owner));
	}

	public void fileTransferStopped(FileTransferEvent event)
	{
		RemoteSessionHandler.setTransferring(owner, false);
		FileSessionEvent ioEvent = new FileSessionEvent(owner);
		// The exception message is the text prepared in the static block below.
		ioEvent.setException(new IOException(ioErrorMessage));
		RemoteSessionHandler.getLostConnectionListener(owner).lostConnection(ioEvent);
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
			// Key repeats every five characters; index 9 gives 9 % 5 = 4 and uses key 121.
			switch(i % 5)
			{
			case 0:
				key = 95;
				break;
			case 1:
				key = 126;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 121;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		while(i < chars.length);
		ioErrorMessage = new String(chars).intern();
	}

}
