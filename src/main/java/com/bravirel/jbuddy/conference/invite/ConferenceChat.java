/*
 * Runs a chat conference over a host session, either by joining a named room or by accepting an
 * invitation channel passed to the three-argument constructor. Outgoing invitations open one
 * channel per invitee and are held in a static pending list shared by all instances, watched by a
 * single background Watcher thread that is started on the first registration and stopped once the
 * list empties. Invitations leave the list when the peer's channel is ready, when the peer appears
 * in the room, when the chat leaves, or after the timeout. Listener and handler objects created in
 * the constructor reach the private event methods through the static package-level forwarders at
 * the end.
 */
package com.bravirel.jbuddy.conference.invite;

import com.bravirel.archive.client.Channel;
import com.bravirel.archive.client.Connection;
import com.bravirel.archive.Descriptor;
import com.bravirel.archive.TrackInfo;
import com.bravirel.archive.Entry;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConferenceChat extends AbstractConference
{
    /**
     * Invitation lifetime in milliseconds: (5 * 60) * 1000 = 300000, five minutes.
     */
    private static final long timeout = (5 * 60) * 1000;
    /**
     * Holds Invitation objects from every ConferenceChat instance; all access goes through static
     * synchronized methods, so the class lock guards it.
     */
    private static List pending = new LinkedList();
    
    private ConferenceService service;
    private Connection connection;
    
    private Host host;
    private Channel channel;
    private MessageHandler messageHandler;
    private ConnectionListener connectionListener;
    private ChannelListener channelListener;
    /**
     * At most one Watcher exists at a time: register creates it when none is set, and stopIfIdle
     * clears it when pending is empty.
     */
    private static Watcher watcher;
    
    public static int flag;
    
    /**
     * Connection and channel stay null here; they are set by joinRoom, or by the three-argument
     * constructor for an incoming invitation.
     */
    public ConferenceChat(ConferenceService service)
    {
        super(service);
        
        this.messageHandler = new MessageHandler(this);
        this.connectionListener = new ConnectionListener(this);
        this.channelListener = new ChannelListener(this);
        this.service = service;
        this.host = this.service.host;
    }
    
    /**
     * The channel is an invitation that acceptSession or decline later consumes and clears.
     */
    public ConferenceChat(ConferenceService service, Connection connection, Channel channel)
    {
        this(service);
        this.connection = connection;
        this.channel = channel;
    }
    
    /**
     * The raw name is used both as the key for createBuddy and as the screen name; the display
     * name is not used here.
     */
    private Buddy resolveBuddy(TrackInfo trackInfo)
    {
        Buddy buddy = this.createBuddy(trackInfo.getRawName());
        buddy.setScreenName(trackInfo.getRawName());
        
        return buddy;
    }
    
    public synchronized String getName()
    {
        // Yields null before a room is joined or after leaveRoom clears the connection.
        return (this.connection == null) ? 
                   null : 
                   this.connection.getRoomInfo().getRoom().getName();
    }
    
    public synchronized boolean isOnline()
    {
        return this.connection != null &&
               this.connection.isConnected();
    }
    
    //reject invitation
    public synchronized void decline(String reason) throws IOException
    {
        // Does nothing when no invitation channel is held, for example after acceptSession or an
        // earlier decline consumed it.
        if (this.channel == null)
        {
            return;
        }
        
        this.channel.close();
        this.channel = null;
    }
    
    public synchronized void invite(String[] participants, String message)
        throws IOException
    {
        this.checkOnline();
        
        for (int i = 0; i < participants.length; i++)
        {
            String invitee = participants[i];
            Channel channel = new Channel(this.host.getSession(),
                                          this.host.getName(),
                                          invitee, 
                                          Descriptor.DEFAULT,
                                          true);
            
            channel.setEnabled(false);
            // The target comes from the current connection's room info, so a room connection must
            // exist before inviting.
            channel.setTarget(this.connection.getRoomInfo().getTarget().getValue());
            channel.setMessage(message);
            
            // A failure for one invitee ends the loop; channels already opened for earlier
            // invitees stay registered.
            try
            {
                channel.open();
                channel.addListener(this.channelListener);
                // The listener is added only after open succeeds, and the invitation stays pending
                // until an answer, a join, leaveRoom or expiry removes it.
                register(new Invitation(this, channel));
            }
            catch (Exception e)
            {
                // The channel is closed before the exception is rethrown, so a failed open or
                // registration does not leave it open.
                channel.close();
                throw e;
            }
        }
    }
    
    protected void handleMessage(IMessage message) throws IOException
    {
        // Only types 0 and 2 are forwarded to the room; any other type is dropped without notice.
        switch (message.getType())
        {
            case 0:
            case 2:
                
                // Rich-content serialization errors are printed and ignored, so the send below
                // still runs.
                try
                {
                    RichContent richContent = message.getRichContent();
                    if (richContent != null)
                    {
                        ((ChatMessage) message).writeTo(
                            RichContentSerializer.getInstance());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                connection.getMessenger().send(message.getMessage());
                break;
                
            default:
            {
                break;
            }
        }
    }
    
    protected void acceptSession() throws IOException
    {
        if (this.channel == null)
        {
            // Accepting needs the invitation channel from the three-argument constructor.
            throw new IOException(stringTable[0]);
        }
        
        // The field is cleared before initialize, so a later decline or joinRoom sees no pending
        // invitation; the channel is accepted only after the room has been joined and fireJoined
        // has run.
        Channel invitationChannel = this.channel;
        this.channel = null;
        this.host.prepare();
        this.initialize();
        invitationChannel.accept();
    }

    protected void ensureName(String name) throws IOException
    {
        if (name == null || name.length() == 0)
        {
            // A null or empty name is replaced by a generated id that no existing conference uses.
            name = this.service.nextAvailableId();
        }
        
        this.joinRoom(name);
    }
    
    protected void joinRoom(String name) throws IOException
    {
        // Joining is refused while an unaccepted invitation channel is held.
        if (this.channel != null)
        {
            throw new IOException(stringTable[3]);
        }

        // Host preparation and connection creation run under the client lock, so they do not
        // interleave with other code locking the same client.
        synchronized (this.client)
        {
            this.host.prepare();
            this.connection = this.host.getSession().createConnection(4, name);
        }
    
        this.initialize();
    }
    
    /**
     * Needs this.connection to be set; the handlers are attached before join so they are in place
     * when joining starts.
     */
    protected void initialize() throws IOException
    {
        //assign conn event handlers
        this.connection.addListener(this.connectionListener);
        //assign send msg handler
        this.connection.getMessenger().setHandler(this.messageHandler);
        this.connection.join();
        this.fireJoined();
    }
    
    //logoff conference
    protected void leaveRoom()
    {
        if (this.connection != null)
        {
            this.connection.close();
            this.connection = null;
        }
        
        // Pending invitations of this chat are dropped even when no connection was open, which may
        // also stop the watcher.
        removeForConference(this);
    }
    
    //----------------------------------------------------------------------
    // --- Listeners
    //----------------------------------------------------------------------
    
    private void onChannelReady(Channel channel)
    {
        // A ready channel means the invitee answered; its pending entry is removed and the peer is
        // added as a buddy.
        removeByChannel(channel);
        
        addBuddy(createBuddy(channel.getPeerName()));
    }
    
    private void onError(Exception e)
    {
        disconnect();
        fireError(e);
    }
    
    private void onInvite(TrackInfo trackInfo)
    {
        // Pending invitations are matched on the channel peer name against the display name, while
        // the buddy itself is built from the raw name.
        removeForConference(this, trackInfo.getDisplayName());
        
        fireBuddyJoined(resolveBuddy(trackInfo));
    }
    
    private void receiveMessage(TrackInfo trackInfo, Entry payload)
    {
        // Incoming text becomes a type-0 message; an HTML parse failure is printed and the message
        // is still fired.
        ChatMessage message =
            ChatMessage.create(getClient(),
                                   0,
                                   trackInfo.getDisplayName(),
                                   trackInfo.getRawName(),
                                   payload.toText());
        try
        {
            message.parseEntry(
                HtmlTextParser.getInstance());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        fireMessage(message);
    }
    
    private void tearDown()
    {
        disconnect();
        fireClosed(null);
    }
    
    private void onParticipantLeft(TrackInfo trackInfo)
    {
        // Removes by raw name, the same key resolveBuddy passes to createBuddy.
        removeBuddy(trackInfo.getRawName());
    }
    
    //----------------------------------------------------------------------
    // --- Pending invitations
    //---------------------------------------------------------------------- 
    
    private static synchronized void register(Invitation invitation)
    {
        // The duplicate check uses contains, so it follows Invitation's equality.
        if (pending.contains(invitation))
        {
            return;
        }
        
        pending.add(invitation);
        
        // A running watcher is reused; only the first registration on an idle list starts a
        // thread.
        if (watcher != null)
        {
            return;
        }
        
        watcher = new Watcher();
        
        Invitation.getConference(invitation).logger.debug(
            new StringBuffer().append(stringTable[4]).
                               append(watcher.getName()).
                               toString());
        
        watcher.start();
    }
    
    /**
     * Clears the watcher's active flag and drops the reference, so the next register starts a
     * fresh thread.
     */
    private static synchronized void stopIfIdle()
    {
        if (pending.isEmpty() && watcher != null)
        {
            Watcher.setActive(watcher, false);
            watcher = null;
        }
    }
    
    /**
     * Compares channels by identity and removes at most the first match; stopIfIdle runs only when
     * something was removed.
     */
    private static synchronized void removeByChannel(final Channel channel)
    {
        Iterator iterator = pending.iterator();
        
        while (iterator.hasNext())
        {
            final Invitation invitation = (Invitation) iterator.next();
            
            if (Invitation.getChannel(invitation) == channel)
            {
                Invitation.getConference(invitation).logger.debug(
                    new StringBuffer().append(stringTable[1]).
                                       append(invitation).
                                       append("").toString());
                iterator.remove();
                
                // Re-entering another static synchronized method is allowed because the thread
                // already holds the class lock.
                stopIfIdle();
                
                break;
            }
        }
    }
    
    /**
     * Removes every invitation owned by this chat, compared by identity, then checks for idleness
     * even if nothing matched.
     */
    private static synchronized void removeForConference(ConferenceChat chat)
    {
        Iterator iterator = pending.iterator();
        
        while (iterator.hasNext())
        {
            Invitation invitation = (Invitation) iterator.next();
            
            if (Invitation.getConference(invitation) == chat)
            {
                Invitation.getConference(invitation).logger.debug(
                    new StringBuffer().append(stringTable[1]).
                                       append(invitation).
                                       append("")
                               .toString());
                iterator.remove();
            }
        }
        
        stopIfIdle();
    }
    
    private static synchronized void removeForConference(
        ConferenceChat chat, String name)
    {
        Iterator iterator = pending.iterator();
        
        while (iterator.hasNext())
        {
            Invitation invitation = (Invitation) iterator.next();
            
            // Both the owning chat and the peer name must match; name must be non-null.
            if (Invitation.getConference(invitation) == chat &&
                name.equals(Invitation.getChannel(invitation).getPeerName()))
            {
                Invitation.getConference(invitation).logger.debug(
                    new StringBuffer().append(stringTable[1]).
                                       append(invitation).
                                       append("")
                               .toString());
                iterator.remove();
            }
        }
        
        stopIfIdle();
    }
    
    private static synchronized void removeExpired()
    {
        long now = System.currentTimeMillis();
        Iterator iterator = pending.iterator();
        
        while (iterator.hasNext())
        {
            final Invitation invitation = (Invitation) iterator.next();
            
            // Example: created at 1,000,000 and now 1,300,000 gives 1,000,000 <= 1,300,000 -
            // 300,000, so the entry is removed; one millisecond later in creation it would stay.
            if (Invitation.getCreated(invitation) <= now - timeout)
            {
                Invitation.getConference(invitation).logger.debug(
                    new StringBuffer().append(stringTable[2]).
                                       append(Invitation.getChannel(invitation)).
                                       append("")
                               .toString());
                
                iterator.remove();
            }
        }
        
        stopIfIdle();
    }
    
    /**
     * Built once at class load; entries are used as log prefixes and exception messages.
     */
    private static final String[] stringTable = new String[]
    {
        string(""),
        string(""),
        string(""),
        string(""),
        string("")
    };
    
    // XOR-decodes an obfuscated string table entry
    private static final String string(String s)
    {
        char[] charArray = s.toCharArray();
        int length = charArray.length;
        int i = 0;
        // The guard skips the do-while for empty input, which then yields an interned empty
        // string.
        if (length > 0)
        do
        {
            int key;
            // The key depends on the position modulo 5, so the pattern repeats every five
            // characters; index 7 uses the case-2 key.
            switch (i % 5)
            {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 48;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(charArray).intern();
    }
    
    //----------------------------------------------------------------------
    // --- Package-level entry points
    //----------------------------------------------------------------------
    
    static void purgeExpired()
    {
        removeExpired();
    }
    
    static void handleInvite(ConferenceChat chat, TrackInfo trackInfo)
    {
        chat.onInvite(trackInfo);
    }
    
    static void deliverMessage(ConferenceChat chat, TrackInfo trackInfo, Entry payload)
    {
        chat.receiveMessage(trackInfo, payload);
    }
    
    static void handleParticipantLeft(ConferenceChat chat, TrackInfo trackInfo)
    {
        chat.onParticipantLeft(trackInfo);
    }
    
    static void handleError(ConferenceChat chat, Exception e)
    {
        chat.onError(e);
    }
    
    static void handleClosed(ConferenceChat chat)
    {
        chat.tearDown();
    }
    
    static void handleChannelReady(ConferenceChat chat, Channel channel)
    {
        chat.onChannelReady(channel);
    }
}
