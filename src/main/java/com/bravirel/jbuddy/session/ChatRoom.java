/*
 * A conference backed by an AccImSession of an AccMessenger client. A room is either proposed to
 * the user (the constructor taking a session, then acceptSession or decline) or joined by name
 * through ensureName and joinRoom, and both paths end in awaitOnline. The manager forwards the
 * session's state changes to onStateChanged: Online fills in the room name and participants, sets
 * online and fires connected and joined, while Offline disconnects and fires an error. The
 * participant callbacks keep the buddy list in step with the session, and handleMessage sends
 * outgoing messages as text.
 */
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
import com.bravirel.jbuddy.chatroom.AccErrorLog;
import com.bravirel.jbuddy.chatroom.AccMessenger;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.IOException;

public class ChatRoom extends AbstractConference
{
	ChatRoomManager manager;
	AccMessenger client;

	/**
	 * Null until a session is proposed or opened; decline, acceptSession and leaveRoom return
	 * early while it is null.
	 */
	AccImSession imSession;

	String roomName;
	/**
	 * Set true only when the session reports Online, and cleared by leaveRoom.
	 */
	boolean online;


	public ChatRoom( ChatRoomManager manager )
	{
		super( manager );
		this.manager = manager;
		this.client = manager.client;
	}


	
	/**
	 * Used for a proposed session, whose room name is known at once.
	 */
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
			AccErrorLog.log( ex );
		}
	}


	/**
	 * The message is serialized once and the same text goes to each name in turn; since the try
	 * wraps the whole loop, a failure for one name is logged and the names after it are not
	 * invited.
	 */
	public void invite(String[] names, String message) throws IOException
	{
		checkOnline();

		try
		{
			RichContent richContent = new RichContent();
			richContent.append( message );
			
			String messageText = RichContentSerializer.getInstance().serialize( richContent );
			
			for( String name : names  )
			{
				this.client.inviteUser( this.imSession, name, messageText );
			}
		}
		catch( Throwable ex )
		{
			AccErrorLog.log( ex );
		}
		
	}
	
	
	/**
	 * A failed accept is only logged, and awaitOnline still runs afterwards.
	 */
	protected void acceptSession() throws IOException
	{
		if( this.imSession == null )
			return;

		try 
		{
			this.client.acceptSession( this.imSession );
		}
		catch( Throwable ex )
		{
			AccErrorLog.log( ex );
		}
		
		awaitOnline();
	}

	
	protected void ensureName( String roomName )  throws IOException
	{
		// A null or empty name is replaced by one from the manager that no current conference
		// uses.
		if( roomName == null || roomName.length() == 0 )
			roomName = manager.generateUniqueName();
		
		joinRoom( roomName );
	}

	
	protected void joinRoom( String roomName ) throws IOException
	{
		this.client.prepare();
		
		try
		{
			this.imSession = this.client.openChatSession( roomName );
		}
		catch( Throwable ex )
		{
			AccErrorLog.handleError( ex );
		}
		
		// Runs even when opening the session failed and handleError returned.
		awaitOnline();
	}

	
	protected void leaveRoom()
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

		// Cleared even when closeSession throws, so the room counts as left either way.
		this.online = false;
	}
	
	
	
	
	// Send message
	protected void handleMessage( IMessage message ) throws IOException
	{
		// Types 0 and 2 are sent as text; every other type is dropped without error.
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
			
			// Rich content is written through the serializer before sending; this cast expects
			// such a message to be a ChatMessage.
			if( richContent != null )					
				((ChatMessage)message).writeTo( RichContentSerializer.getInstance() );
			
			this.client.sendMessage( this.imSession, message.getMessage(), false );
		}
		catch( Throwable ex )
		{
			AccErrorLog.handleError( ex );
		}		
	}
	

	
	// An invitation to a participant was not accepted
	public void onInviteResult( String participant, int reason, AccResult result ) throws AccException
	{
		// Any result other than ACC_S_OK fires declined, for a buddy keyed by toBuddyKey and shown
		// by the raw participant name, with an empty reason.
		if( result != AccResult.ACC_S_OK )
		{
			String id = toBuddyKey( participant );
			Buddy buddy = new Buddy( this.client, id );
			buddy.setDisplayName( participant );
			
			fireDeclined( buddy, "" );
		}
	}


	// A participant's properties have changed
	void onParticipantChanged( AccParticipant oldParticipant, AccParticipant participant, AccParticipantProp prop ) throws AccException
	{
		// Expects the participant to be known already, from onParticipantAdded.
		Buddy buddy = (Buddy)getBuddy( participant.getName() );
		copyParticipant( buddy, participant );
		
		fireBuddyChanged( buddy );
	}


	// A participant has been added
	public void onParticipantAdded( AccParticipant participant ) throws AccException
	{
		Buddy buddy = createBuddy( participant.getName() );
		copyParticipant( buddy, participant );
		
		fireBuddyChanged( buddy );
	}
	

	// A participant has left the session
	public void onParticipantRemoved( AccParticipant participant, AccResult reason, String customMessage, String info ) throws AccException
	{
		// Remove the leaving participant
		removeBuddy( participant.getName() );
	}
	


	// Session state has changed
	void onStateChanged( AccSecondarySessionState state, AccResult result ) throws AccException
	{
		if( state == AccSecondarySessionState.Online )
		{
			// Each current participant is added before online is set and the events fire, so
			// listeners see the full member list when they are told.
			this.roomName = this.imSession.getChatRoomName();
			
			AccParticipant[] participants = this.imSession.getParticipants();
			for( AccParticipant participant : participants )
				onParticipantAdded( participant );
			
			this.online = true;
			
			fireConnected();
			fireJoined();
		}
		else if( state == AccSecondarySessionState.Offline )
		{
			// The session is disconnected first, then the error fires with the result described as
			// text.
			disconnect();

			fireError( new Exception( AccErrorLog.describe( result ) ) );
		}
	}


	// A member has sent a message to the room
	public void onMessageReceived( IMessage message )
	{
		fireMessage( message );
	}


	// Copy a participant's attributes into a buddy
	private void copyParticipant( Buddy buddy, AccParticipant participant ) throws AccException
	{
		// Only the name is copied; the buddy's other fields keep their values.
		buddy.setDisplayName( participant.getName() );
	}
}
