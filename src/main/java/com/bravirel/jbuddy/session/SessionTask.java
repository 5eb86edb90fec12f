/*
 * A unit of work run against an AccMessenger's session, whose outcome is kept in result, error or
 * cancelled for a thread that waits on the task. perform and cancel both hold the task's lock and
 * call notifyAll, so a waiter wakes after either.
 */
package com.bravirel.jbuddy.session;

import com.aol.acc.AccSession;
import com.bravirel.jbuddy.chatroom.AccMessenger;
import com.bravirel.net2.Logger;

public abstract class SessionTask
{
	AccMessenger client;
	AccSession session;
	Logger logger;
	
	public Exception error;
	
	public boolean cancelled;
	public boolean result;
	
	
	SessionTask( AccMessenger client )
	{
		this.client = client;
		this.session = client.session;
		this.logger = client.getLogger();
	}
	
	
	public abstract boolean execute() throws Exception;
	
	
	public synchronized void perform()
	{
		try
		{
			this.result = this.execute();
		}
		catch( Exception ex )
		{
			// The exception is kept rather than thrown, and result then stays false.
			this.error = ex;
		}
		
		this.notifyAll();
	}
	
	
	public synchronized void cancel()
	{
		this.cancelled = true;
		this.notifyAll();
	}
}
