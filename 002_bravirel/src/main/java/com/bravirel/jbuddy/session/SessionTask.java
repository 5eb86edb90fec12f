package com.bravirel.jbuddy.session;

import com.aol.acc.AccSession;
import com.bravirel.net2.Logger;

abstract class SessionTask
{
	JBuddyClient client;
	AccSession session;
	Logger logger;
	
	Exception error;
	
	boolean cancelled;
	boolean result;
	
	
	SessionTask( JBuddyClient client )
	{
		this.client = client;
		this.session = client.accSession;
		this.logger = client.getLogger();
	}
	
	
	public abstract boolean execute() throws Exception;
	
	
	synchronized void perform()
	{
		try
		{
			this.result = this.execute();
		}
		catch( Exception ex )
		{
			this.error = ex;
		}
		
		this.notifyAll();
	}
	
	
	synchronized void cancel()
	{
		this.cancelled = true;
		this.notifyAll();
	}
}
