/*
 * Event that hands a listener the file session it is being invited to, alongside the source that
 * raised the invitation.
 */
package com.bravirel.jbuddy.filetransfer;

import java.util.EventObject;

public class FileSessionInvitationEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private IFileSession fileSession;
	public static int invitationCount;

	public FileSessionInvitationEvent(Object source, IFileSession fileSession)
	{
		super(source);
		this.fileSession = fileSession;
	}

	public IFileSession getFileSession()
	{
		return fileSession;
	}
}
