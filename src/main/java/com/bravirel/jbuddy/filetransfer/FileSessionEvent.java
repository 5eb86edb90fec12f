/*
 * Carries a file-session notification to listeners: the source object plus an optional exception
 * and a message, both set after construction.
 */
package com.bravirel.jbuddy.filetransfer;

import java.util.EventObject;

public class FileSessionEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private Exception exception;
	/**
	 * Starts non-null, so getMessage returns a string even if setMessage is never called.
	 */
	private String message = "";
	public static boolean enabled;

	public FileSessionEvent(Object source)
	{
		super(source);
	}

	public Exception getException()
	{
		return exception;
	}

	public String getMessage()
	{
		return message;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

}
