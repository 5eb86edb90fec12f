package com.bravirel.jbuddy.session;

import com.aol.acc.AccException;
import com.aol.acc.AccImSession;
import com.aol.acc.AccResult;
import com.aol.acc.AccSecondarySessionState;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.conference.ConversationManager;
import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentRegistry;

class ChatRoomManager extends ConversationManager
{
	JBuddyClient client;


	public ChatRoomManager( JBuddyClient client )
	{
		super( client );
		
		this.client = client;
	}


	
	public IConference conferenceFactory()
	{
		return new ChatRoom( this );
	}
	
	
	
	public String toIdentifier( String id )
	{
		return connection.resolveName( id );
	}

	
	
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
		if( name.length() == 0 || ! Character.isLetter( name.charAt( 0 ) ) )
			name = fallbackPrefix + name;
		
		return name;
	}
	

	

	synchronized String generateUniqueName()
	{
		while( true )
		{
			String roomName = Utils.randomName();
			
			if( ! isNameTaken( roomName ) )
				return roomName ;
		}
	}
	
	
	
	synchronized ChatRoom findChatRoom( AccImSession imSession )
	{
		IConference[] conferences = getConferences();
		
		for ( IConference conference : conferences )
		{
			ChatRoom room = (ChatRoom)conference;
			
			if ( Utils.sameSession( imSession, room.imSession ) )
			{
				return room;
			}
		}
		
		return null;
	}
	
	
	
	void onSessionState( AccImSession imSession, AccSecondarySessionState state, AccResult result ) throws AccException
	{
		if( state == AccSecondarySessionState.ReceivedProposal )
		{
			ChatRoom room = new ChatRoom( this, imSession );
			
			String remoteUserName = imSession.getRemoteUserName();
			String remoteUser = connection.resolveName( remoteUserName );
			Buddy buddy = new Buddy( this.client, remoteUser );
			buddy.setDisplayName( remoteUserName );
			
			RichContent richContent = new RichContent();
			
			try
			{
				RichContentRegistry.getInstance().attachInvitation( richContent, imSession.getInvitation() );
			}
			catch( Exception ex ) 
			{
				// the invitation text is left empty
			}
			
			fireInvitation( room, buddy, richContent.toString() );
		}
		else
		{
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
