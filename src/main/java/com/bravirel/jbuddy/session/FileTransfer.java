/*
 * One file transfer over an AccFileXferSession, either outgoing (built from a file, whose size and
 * file count come from a FileNode, then invite) or incoming (built from a received session, then
 * accept or decline). onSessionStateChanged sets the connected flag and fires the accept, connect,
 * cancel, reject and failure events. The per-file callbacks onFileStarted, onFileProgress and
 * onFileComplete keep the current file, its size and its progress, and fire file started and
 * finished. An outgoing transfer stays in the client's pendingTransfers from invite until it is
 * disconnected or goes Offline.
 */
package com.bravirel.jbuddy.session;

import com.aol.acc.AccException;
import com.aol.acc.AccFileXfer;
import com.aol.acc.AccFileXferSession;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.archive.FileNode;
import com.bravirel.jbuddy.chatroom.AccErrorLog;
import com.bravirel.jbuddy.chatroom.AccMessenger;
import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.File;
import java.io.IOException;

public class FileTransfer extends AbstractFileSession
{
	AccMessenger client;
	String remoteUser;
	File file;
	/**
	 * This field and the two sizes below are set only by onFileProgress, so they are null or zero
	 * before the first progress report.
	 */
	File currentFile;
	
	public AccFileXferSession xferSession;
	long currentFileSize;
	long currentProgress;
	boolean connected;
	/**
	 * Set by onFileStarted and cleared by the next progress report, so fireFileStarted fires once
	 * per file, after its local path and size are known.
	 */
	boolean transferring;
	
	
	
	public FileTransfer( AccMessenger client, String sendTo, File file ) throws IOException
	{
		this( client, sendTo, file, new FileNode( file ) );
	}

	
	FileTransfer( AccMessenger client, String sendTo, File file, FileNode stats ) throws IOException
	{
		super( client, file.getName(), stats.getSize(), stats.getFileCount(), true );
		
		this.client = client;
		this.remoteUser = sendTo;
		this.file = file;
	}

	
	public FileTransfer( AccMessenger client, AccFileXferSession xferSession ) throws AccException
	{
		super( client, xferSession.getName(), xferSession.getTotalBytes(), xferSession.getTotalNumFiles(), false );

		this.client = client;
		this.remoteUser = client.resolveName( xferSession.getRemoteUserName() );
		
		this.xferSession = xferSession;
	}

	
	
	public boolean isConnected()
	{
		return connected;
	}
	
	
	
	public File getCurrentFile()
	{
		return currentFile;
	}


	public long getCurrentFileProgress()
	{
		return currentProgress;
	}


	public long getCurrentFileSize()
	{
		return currentFileSize;
	}


	public void setPortRange( int minPort, int maxPort )
	{
	}

	
	/**
	 * By direction, outgoing means the remote user receives; incoming means the local client's
	 * name receives.
	 */
	public String getRecipient()
	{
		if( isOutgoing() )
			return remoteUser;
			
		return client.getName();
	}
	
	
	public String getSender()
	{
		if( isOutgoing() )
			return client.getName();
		
		return remoteUser;
	}

	
	public void accept() throws IOException
	{
		if( xferSession == null )
			return;
	
		try
		{
			client.acceptSession( xferSession );
		}
		catch( Throwable ex )
		{
			AccErrorLog.log( ex );
		}
	}

	
	public void decline( String reason ) throws IOException
	{
		if( xferSession == null )
			return;
		
		try
		{
			client.declineSession( xferSession );
		}
		catch( Throwable ex )
		{
			AccErrorLog.log( ex );
		}
	}


	public void invite() throws IOException
	{
		client.prepare();
		
		try
		{
			String path = file.getAbsolutePath();
			
			RichContent richContent = new RichContent();
			richContent.append( getDescription() );
			
			String messageText = RichContentSerializer.getInstance().serialize( richContent );
			
			xferSession = client.sendFile( remoteUser, path, messageText );
			// Added only after sendFile returns; if sendFile throws, the transfer never enters the
			// pending list.
			client.pendingTransfers.add( this );
		}
		catch( Throwable ex )
		{
			AccErrorLog.handleError( ex );
		}

	}

	
	public void resume() throws IOException
	{
		if( xferSession == null )
			return;
		
		try
		{
			client.resumeSession( xferSession );
		}
		catch( Throwable ex )
		{
			AccErrorLog.log( ex );
		}
	}

	
	public void disconnect()
	{
		// Without a session this returns early, leaving pendingTransfers and connected unchanged.
		if( xferSession == null )
			return;

		try
		{
			client.closeSession( xferSession );
		}
		catch( Throwable ex )
		{
			// the transfer is dropped even if the session could not be closed
		}

		// Runs even when closeSession throws.
		client.pendingTransfers.remove( this );
		connected = false;
	}


	// Session state has changed
	public void onSessionStateChanged( AccSecondarySessionState state, AccResult result ) throws AccException
	{
		if( state == AccSecondarySessionState.Offline )
		{
			client.pendingTransfers.remove( this );
			
			Exception ex = null;
			
			// Cancel and reject have their own events; any other result is a failure, reported as
			// transferFailed after a disconnect when connected, otherwise as connectFailed.
			if( result == AccResult.ACC_E_USER_CANCELLED )
			{
				fireCancelled( "" );
			}
			else if( result == AccResult.ACC_E_USER_REJECTED )
			{
				fireRejected( "" );
			}
			else
			{
				ex = new Exception( AccErrorLog.describe( result ) );
				
				if( connected )
				{
					disconnect();
					fireTransferFailed( ex );
				}
				else
					fireConnectFailed( ex );
			}
		}
		else if( state == AccSecondarySessionState.Online )
		{
			// Online means the recipient accepted an outgoing transfer; an incoming one sets its
			// download directory here, before connected is set and events fire.
			if( isOutgoing() )
				fireAccepted();
			else
				xferSession.setDownloadDirPath( getSaveToDirectory().getAbsolutePath() );
			
			connected = true;
			
			fireConnected();
		}
	}


	public void onFileStarted( AccFileXfer xfer ) throws AccException
	{
		transferring = true;
	}


	public void onFileProgress( AccFileXfer xfer ) throws AccException
	{
		// The first report after onFileStarted sets the current file, its size and its progress,
		// then fires file started; later reports only update the progress.
		if( transferring )
		{
			transferring = false;
			
			currentFile = new File( xfer.getLocalPath() );
			currentFileSize = xfer.getBytes();
			currentProgress = xfer.getBytesXferred();
			
			fireFileStarted();
		}
		else
			currentProgress = xfer.getBytesXferred();
	}


	public void onFileComplete( AccFileXfer xfer, AccResult result ) throws AccException
	{
		// File finished fires whatever the result is.
		transferring = false;

		fireFileFinished();
	}
}
