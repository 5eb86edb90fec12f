package com.bravirel.jbuddy.session;

import com.aol.acc.AccException;
import com.aol.acc.AccImSession;
import com.aol.acc.AccParticipant;
import com.aol.acc.AccParticipantProp;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.Conversation;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentFactory;

import java.io.IOException;

public class ChatRoom extends Conversation
{
	ChatRoomManager manager;
	JBuddyClient client;

	AccImSession imSession;

	String roomName;
	boolean online;


	public ChatRoom( ChatRoomManager manager )
	{
		super( manager );
		this.manager = manager;
		this.client = manager.client;
	}


	
	public ChatRoom( ChatRoomManager manager, AccImSession imSession ) throws AccException
	{
		this( manager );

		this.imSession = imSession;
		this.roomName = imSession.getChatRoomName();
	}


	
	public String getName()
	{
		return this.roomName;
	}
	
	
	public boolean isOnline()
	{
		return this.online;
	}
	

	public void decline(String reason) throws IOException
	{
		if( this.imSession == null )
			return;

		try
		{
			client.declineSession( this.imSession );
		}
		catch( Throwable ex )
		{
			Utils.logError( ex );
		}
	}


	public void invite(String[] names, String message) throws IOException
	{
		checkConnected();

		try
		{
			RichContent richContent = new RichContent();
			richContent.append( message );
			
			String messageText = RichContentFactory.getInstance().serialize( richContent );
			
			for( String name : names  )
			{
				this.client.inviteUser( this.imSession, name, messageText );
			}
		}
		catch( Throwable ex )
		{
			Utils.logError( ex );
		}
		
	}
	
	
	protected void doAccept() throws IOException
	{
		if( this.imSession == null )
			return;

		try 
		{
			this.client.acceptSession( this.imSession );
		}
		catch( Throwable ex )
		{
			Utils.logError( ex );
		}
		
		fireConnecting();
	}

	
	protected void doCreate( String roomName )  throws IOException
	{
		if( roomName == null || roomName.length() == 0 )
			roomName = manager.generateUniqueName();
		
		doJoin( roomName );
	}

	
	protected void doJoin( String roomName ) throws IOException
	{
		this.client.prepare();
		
		try
		{
			this.imSession = this.client.createSession( roomName );
		}
		catch( Throwable ex )
		{
			Utils.logError( ex );
		}
		
		fireConnecting();
	}

	
	protected void doLeave()
	{
		if ( this.imSession == null )
			return;

		try
		{
			this.client.closeSession( this.imSession );
		}
		catch( Throwable ex )
		{
			// the room is left even if the session could not be closed
		}

		this.online = false;
	}
	
	
	
	
	// Send message
	protected void doSend( IMessage message ) throws IOException
	{
		switch( message.getType() )
		{
		case 0 :
		case 2 :
			sendText( message ); 
			break;
		
		default :
			break;
		}
	}
	
	
	// Send text message
	private void sendText( IMessage message ) throws IOException
	{
		try
		{
			RichContent richContent = message.getRichContent();
			
			if( richContent != null )					
				((ChatMessage)message).setRichContentFactory( RichContentFactory.getInstance() );
			
			this.client.sendMessage( this.imSession, message.getMessage(), false );
		}
		catch( Throwable ex )
		{
			Utils.logError( ex );
		}		
	}
	

	
	// An invitation to a participant was not accepted
	void onInviteResult( String participant, int reason, AccResult result ) throws AccException
	{
		if( result != AccResult.ACC_S_OK )
		{
			String id = toBuddyId( participant );
			Buddy buddy = new Buddy( this.owner, id );
			buddy.setDisplayName( participant );
			
			fireDeclined( buddy, "" );
		}
	}


	// A participant's properties have changed
	void onParticipantChanged( AccParticipant oldLevel, AccParticipant participant, AccParticipantProp prop ) throws AccException
	{
		Buddy buddy = (Buddy)getBuddy( participant.getName() );
		copyParticipant( buddy, participant );
		
		fireBuddyUpdated( buddy );
	}


	// A participant has been added
	void onParticipantAdded( AccParticipant participant ) throws AccException
	{
		Buddy buddy = addBuddy( participant.getName() );
		copyParticipant( buddy, participant );
		
		fireBuddyUpdated( buddy );
	}
	

	// A participant has left the session
	void onParticipantRemoved( AccParticipant participant, AccResult reason, String customMessage, String info ) throws AccException
	{
		// Remove the leaving participant
		removeBuddy( participant.getName() );
	}
	


	// Session state has changed
	void onStateChanged( AccSecondarySessionState state, AccResult result ) throws AccException
	{
		if( state == AccSecondarySessionState.Online )
		{
			this.roomName = this.imSession.getChatRoomName();
			
			AccParticipant[] participants = this.imSession.getParticipants();
			for( AccParticipant participant : participants )
				onParticipantAdded( participant );
			
			this.online = true;
			
			fireConnected();
			processPending();
		}
		else if( state == AccSecondarySessionState.Offline )
		{
			disconnect();

			Exception ex = new Exception( Utils.describe( result ) );
			fireError( ex );
		}
	}


	// Copy a participant's attributes into a buddy
	private void copyParticipant( Buddy buddy, AccParticipant participant ) throws AccException
	{
		buddy.setDisplayName( participant.getName() );
	}
}
