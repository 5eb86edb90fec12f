package com.bravirel.jbuddy.session;

import com.aol.acc.AccException;
import com.aol.acc.AccFileXfer;
import com.aol.acc.AccFileXferSession;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySession;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.net.FileStats;
import com.bravirel.jbuddy.filetransfer.AbstractFileTransfer;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentFactory;

import java.io.File;
import java.io.IOException;

class FileTransfer extends AbstractFileTransfer
{
	JBuddyClient client;
	String remoteUser;
	File file;
	File currentFile;
	
	AccFileXferSession xferSession;
	long currentFileSize;
	long currentProgress;
	boolean connected;
	boolean transferring;
	
	
	
	FileTransfer( JBuddyClient client, String sendTo, File file ) throws IOException
	{
		this( client, sendTo, file, new FileStats( file ) );
	}

	
	FileTransfer( JBuddyClient client, String sendTo, File file, FileStats stats ) throws IOException
	{
		super( client, file.getName(), stats.getTotalSize(), stats.getFileCount(), true );
		
		this.client = client;
		this.remoteUser = sendTo;
		this.file = file;
	}

	
	FileTransfer( JBuddyClient client, AccFileXferSession xferSession ) throws AccException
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
			client.acceptSession( (AccSecondarySession)xferSession );
		}
		catch( Throwable ex )
		{
			Utils.logError( ex );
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
			Utils.logError( ex );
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
			
			String messageText = RichContentFactory.getInstance().serialize( richContent );
			
			xferSession = client.sendFile( remoteUser, path, messageText );
			client.transfers.add( this );
		}
		catch( Throwable ex )
		{
			Utils.logError( ex );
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
			Utils.logError( ex );
		}
	}

	
	public void disconnect()
	{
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

		client.transfers.remove( this );
		connected = false;
	}


	// Session state has changed
	void onSessionStateChanged( AccSecondarySessionState state, AccResult result ) throws AccException
	{
		if( state == AccSecondarySessionState.Offline )
		{
			client.transfers.remove( this );
			
			Exception ex = null;
			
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
				ex = new Exception( Utils.describe( result ) );
				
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
			if( isOutgoing() )
				fireAccepted();
			else
				xferSession.setDownloadDirPath( getSaveToDirectory().getAbsolutePath() );
			
			connected = true;
			
			fireConnected();
		}
	}


	void onFileStarted( AccFileXfer xfer ) throws AccException
	{
		transferring = true;
	}


	void onFileProgress( AccFileXfer xfer ) throws AccException
	{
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


	void onFileComplete( AccFileXfer xfer, AccResult result ) throws AccException
	{
		transferring = false;

		fireFileFinished();
	}
}
