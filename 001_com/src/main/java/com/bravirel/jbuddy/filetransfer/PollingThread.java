package com.bravirel.jbuddy.filetransfer;

class PollingThread extends Thread
{

	private final FileTransferBase owner;

	public PollingThread(FileTransferBase owner)
	{
		this.owner = owner;
		setDaemon(true);
	}

	public void run()
	{
		int state = FileTransferBase.state;
		try
		{
			while(!interrupted()) 
				try
				{
					sleep(FileTransferBase.getPollInterval(owner));
					FileTransferBase.poll(owner);
					if(state != 0 || state != 0)
						return;
				}
				catch(InterruptedException e)
				{
					throw e;
				}
		}
		catch(InterruptedException e) { }
	}
}
