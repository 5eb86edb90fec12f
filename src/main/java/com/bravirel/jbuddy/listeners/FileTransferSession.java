/*
 * Bridges a TransferSession to the AbstractFileSession model. The constructor passes the
 * transfer's file name, size and direction to the base and registers listeners that call the
 * static fire methods. Those forward to private notify methods, which wrap the session in a
 * FileSessionEvent and hand it to the inherited listener. Control calls such as invite, accept,
 * cancel and decline delegate to the transfer. The local file is the save directory plus the base
 * name of the file name, and the transfer is re-pointed whenever that directory changes.
 */
package com.bravirel.jbuddy.listeners;

import com.bravirel.metrics.TransferSession;
import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.filetransfer.FileSessionEvent;
import com.bravirel.jbuddy.filetransfer.AbstractFileSession;

import java.io.File;
import java.io.IOException;

public class FileTransferSession extends AbstractFileSession
{

	private final TransferSession transfer;
	/**
	 * Three reply texts, indexed 0 to 2, that notifyStatus compares by reference, so a reason
	 * matches only when it is the same interned instance.
	 */
	private static final String statusTexts[];

	// XOR-decodes the three stored status texts
	static 
	{
		String texts[] = new String[3];
		char chars[] = "".toCharArray();
		int i = 0;
		// The do-while runs its body before testing, so this guard keeps an empty array from being
		// indexed at position 0.
		if(chars.length != 0)
		do
		{
			int key;
			// The key cycles with period five over the index; for example index 7 gives 7 % 5 = 2
			// and uses key 106.
			switch(i % 5)
			{
			case 0:
				key = 65;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 58;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		while(i < chars.length);
		// Interned so the stored text is the canonical instance that the reference comparisons
		// rely on.
		texts[0] = new String(chars).intern();
		chars = "".toCharArray();
		i = 0;
		if(chars.length != 0)
		do
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 65;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 58;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		while(i < chars.length);
		texts[1] = new String(chars).intern();
		chars = "".toCharArray();
		i = 0;
		if(chars.length != 0)
		do
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 65;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 58;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		while(i < chars.length);
		texts[2] = new String(chars).intern();
		statusTexts = texts;
	}

	public FileTransferSession(IClient client, TransferSession transfer)
	{
		// The last base argument marks the session as outgoing exactly when the transfer is not
		// incoming.
		super(client, transfer.getFileName(), transfer.getFileSize(), 1, !transfer.isIncoming());
		this.transfer = transfer;
		// Only in state 0 does an incoming transfer get its target file and the error and reply
		// listener; the transfer listener is added in every state.
		if(Subscription.state == 0)
		{
			if(transfer.isIncoming())
				transfer.setFile(fileInSaveToDirectory());
			// The null marker only selects SessionErrorListener's package-visible constructor.
			transfer.addSessionListener(new SessionErrorListener(this, null));
		}
		transfer.addTransferListener(new RegistrationListener(this));
	}

	public boolean isConnected()
	{
		return transfer.isConnected();
	}

	public File getCurrentFile()
	{
		return fileInSaveToDirectory();
	}

	private File fileInSaveToDirectory()
	{
		return new File(getSaveToDirectory(), new File(getFileName()).getName());
	}

	public long getCurrentFileProgress()
	{
		return transfer.getProgress();
	}

	public long getCurrentFileSize()
	{
		return getFileSize();
	}

	public void setPortRange(int beginPort, int endPort)
	{
		transfer.setPortRange(beginPort, endPort);
	}

	public String getRecipient()
	{
		// In state 0 the local client is the recipient of an incoming file; in any other case the
		// transfer's peer is reported.
		if(Subscription.state == 0 && isIncoming())
			return getClient().getName();
		else
			return transfer.getPeer().toString();
	}

	public void setSaveToDirectory(File saveToDirectory)
		throws IOException
	{
		// The base call runs first so fileInSaveToDirectory sees the new directory; if it throws,
		// the transfer keeps its old file.
		super.setSaveToDirectory(saveToDirectory);
		transfer.setFile(fileInSaveToDirectory());
	}

	public String getSender()
	{
		// Mirrors getRecipient: in state 0 the local client is the sender of an outgoing file.
		if(Subscription.state == 0 && isOutgoing())
			return getClient().getName();
		else
			return transfer.getPeer().toString();
	}

	public void invite()
		throws IOException
	{
		try
		{
			transfer.invite();
		}
		catch(IOException ioe)
		{
			throw ioe;
		}
		catch(Exception e)
		{
			// Non-IO failures are rewrapped as IOException carrying only the message, so the
			// original type and stack trace are not kept.
			throw new IOException(e.getMessage());
		}
	}

	public void cancel(String message)
		throws IOException
	{
		// The message is not passed on; cancel and decline both end in transfer.cancel().
		transfer.cancel();
	}

	public void accept()
		throws IOException
	{
		transfer.accept();
	}

	public void decline(String message)
		throws IOException
	{
		transfer.cancel();
	}

	/**
	 * Maps a reply reason, matched by reference, to a listener call. In state 0, text 0 gives
	 * connected; an incoming session reports canceled for text 2 and ignores all else; an outgoing
	 * one reports accepted for text 1 and declined for text 2. The id is not used.
	 */
	private void notifyStatus(String id, String reason)
	{
		int state = Subscription.state;
		if(reason == statusTexts[0])
		{
			listener.connected(new FileSessionEvent(this));
			if(state == 0)
				return;
		}
		if(isIncoming())
		{
			if(reason != statusTexts[2])
				return;
			listener.canceled(new FileSessionEvent(this));
			if(state == 0)
				return;
		}
		String actual = reason;
		String expected = statusTexts[1];
		// Outside state 0 the accepted check is skipped and a match with text 1 produces declined.
		if(state == 0)
		{
			if(actual == expected)
			{
				listener.accepted(new FileSessionEvent(this));
				if(state == 0)
					return;
			}
			actual = reason;
			expected = statusTexts[2];
		}
		if(actual == expected)
			listener.declined(new FileSessionEvent(this));
	}

	private void notifyConnectFailed(Exception exception)
	{
		// The exception rides in the event so listeners can see why connecting failed.
		FileSessionEvent event = new FileSessionEvent(this);
		event.setException(exception);
		listener.couldNotConnect(event);
	}

	private void notifyBeginTransfer()
	{
		listener.beginTransfer(new FileSessionEvent(this));
	}

	private void notifyEndTransfer()
	{
		listener.endTransfer(new FileSessionEvent(this));
	}

	private void notifyLostConnection(Exception exception)
	{
		FileSessionEvent event = new FileSessionEvent(this);
		event.setException(exception);
		listener.lostConnection(event);
	}

	/**
	 * Static entry points let listener classes in this package reach the private notify methods.
	 */
	static void fireConnectFailed(FileTransferSession session, Exception exception)
	{
		session.notifyConnectFailed(exception);
	}

	static void fireStatus(FileTransferSession session, String id, String reason)
	{
		session.notifyStatus(id, reason);
	}

	static void fireBeginTransfer(FileTransferSession session)
	{
		session.notifyBeginTransfer();
	}

	static void fireEndTransfer(FileTransferSession session)
	{
		session.notifyEndTransfer();
	}

	static void fireLostConnection(FileTransferSession session, Exception exception)
	{
		session.notifyLostConnection(exception);
	}

}
