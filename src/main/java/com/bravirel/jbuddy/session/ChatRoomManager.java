/*
 * Creates and tracks ChatRoom conferences for an AccMessenger client, and routes that client's
 * chat session states to them; the constructor registers it as the client's conference service. A
 * received proposal becomes a new ChatRoom plus an invitation event, carrying the inviter as a
 * Buddy and the invitation text parsed from HTML. Every other state goes to the room whose session
 * matches, found by scanning all conferences. Room names are also made here, by sanitizing a given
 * name or by drawing new ones until one is free.
 */
package com.bravirel.jbuddy.session;

import com.aol.acc.AccException;
import com.aol.acc.AccImSession;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.chatroom.AccErrorLog;
import com.bravirel.jbuddy.chatroom.AccMessenger;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;

public class ChatRoomManager extends ConferenceBase
{
	AccMessenger client;


	public ChatRoomManager( AccMessenger client )
	{
		super( client );
		
		this.client = client;
		client.setConferenceService( this );
	}


	
	public IConference conferenceFactory()
	{
		return new ChatRoom( this );
	}
	
	
	
	public String toId( String id )
	{
		return client.resolveName( id );
	}

	
	
	/**
	 * Keeps only letters, lowercased, and digits; for example "My Room 2!" becomes "myroom2".
	 */
	public String sanitizeName( String name )
	{
		int size = name.length();
		StringBuffer buffer = new StringBuffer( size );
		
		for( int i=0; i<size; i++ )
		{
			char ch = name.charAt( i );
			
			if( Character.isLetter( ch ) )
				buffer.append( Character.toLowerCase( ch ) );
			else if( Character.isDigit( ch ) )
				buffer.append( ch );
		}
		
		name = buffer.toString();
		// A result that is empty or starts with a digit, such as "42main" from "42 Main", gets
		// fallbackPrefix put in front.
		if( name.length() == 0 || ! Character.isLetter( name.charAt( 0 ) ) )
			name = fallbackPrefix + name;
		
		return name;
	}
	

	

	synchronized String generateUniqueName()
	{
		// Draws names until one is not held by a current conference.
		while( true )
		{
			String roomName = AccErrorLog.newRoomName();
			
			if( ! hasConference( roomName ) )
				return roomName ;
		}
	}
	
	
	
	public synchronized ChatRoom findChatRoom( AccImSession imSession )
	{
		IConference[] conferences = getConferences();
		
		for ( IConference conference : conferences )
		{
			// Expects each conference to be a ChatRoom, as conferenceFactory makes; null is
			// returned when no room holds the session.
			ChatRoom room = (ChatRoom)conference;
			
			if ( AccErrorLog.sameSession( imSession, room.imSession ) )
			{
				return room;
			}
		}
		
		return null;
	}
	
	
	
	public void onSessionState( AccImSession imSession, AccSecondarySessionState state, AccResult result ) throws AccException
	{
		if( state == AccSecondarySessionState.ReceivedProposal )
		{
			ChatRoom room = new ChatRoom( this, imSession );
			
			String remoteUserName = imSession.getRemoteUserName();
			String remoteUser = client.resolveName( remoteUserName );
			Buddy buddy = new Buddy( this.client, remoteUser );
			buddy.setDisplayName( remoteUserName );
			
			RichContent richContent = new RichContent();
			
			try
			{
				// A parse failure leaves the content empty, and the invitation is still fired.
				HtmlTextParser.getInstance().parseStringInto( richContent, imSession.getInvitation() );
			}
			catch( Exception ex ) 
			{
				// the invitation text is left empty
			}
			
			fireInvitation( room, buddy, richContent.toString() );
		}
		else
		{
			// States for sessions that belong to no room are ignored.
			ChatRoom chatRoom = findChatRoom( imSession );
			if( chatRoom != null )
				chatRoom.onStateChanged( state , result );
		}
	}
	
	
	// XOR-decodes an obfuscated string constant
	private static String decode( String encoded )
	{
		char[] chars = encoded.toCharArray();
		
		for( int i=0; i<chars.length; i++ )
		{
			int key;
			switch( i % 5 )
			{
			case 0 : key = 40; break;
			case 1 : key = 93; break;
			case 2 : key = 78; break;
			case 3 : key = 41; break;
			default : key = 121; break;
			}
			
			chars[i] = (char)( chars[i] ^ key );
		}
		
		return new String( chars ).intern();
	}
	
	
	private static final String fallbackPrefix = decode( "" );
}
