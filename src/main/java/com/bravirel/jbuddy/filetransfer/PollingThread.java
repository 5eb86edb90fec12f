/*
 * Daemon thread that repeatedly sleeps for the owner's poll interval and then calls the owner's
 * poll, until it is interrupted.
 */
package com.bravirel.jbuddy.filetransfer;

class PollingThread extends Thread
{

	private final AbstractFileSession owner;

	public PollingThread(AbstractFileSession owner)
	{
		this.owner = owner;
		// A daemon thread does not keep the JVM alive on its own.
		setDaemon(true);
	}

	public void run()
	{
		// The shared state is read once, so when it is nonzero the loop ends after the first poll.
		int state = AbstractFileSession.state;
		try
		{
			while(!interrupted()) 
				try
				{
					sleep(AbstractFileSession.getPollInterval(owner));
					AbstractFileSession.poll(owner);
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
