package com.bravirel.jbuddy.chat;

import com.bravirel.jbuddy.BuddyEntry;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.MessageBuilder;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class ChatRoom
    extends AbstractConference {
    
    Connection connection;
    ChatRoomFactory factory;
    String roomId;
    String name;
    boolean online;    

    public ChatRoom(ChatRoomFactory factory) {
        super(factory);
        this.factory = factory;
        this.connection = factory.connection;  
    }
    
    public ChatRoom(ChatRoomFactory factory, String name, String roomId) {
        this(factory);
        this.name = name;
        this.roomId = roomId;
    }


    /**
     * Does nothing; a chat room offers no invitation to decline.
     */
    public void decline(String message) throws IOException {
    }

    public String getName() {
      return this.name;
    }

    public void invite(String[] userIds, String message) throws IOException {
        checkOnline();
        RichContent rc = new RichContent();
        rc.append(message);
        String invitation = RichContentSerializer.getInstance().serialize(rc);
        this.connection.client.inviteToRoom(this.roomId, userIds, invitation);
    }


    public boolean isOnline() {
        return this.online;
    }


    protected void leave() throws IOException {
        if (!Connection.altFlow) {
            if (this.roomId == null) {
                return;
            }
            this.connection.client.leaveRoom(this.roomId);
        }
        fireChanged();
    }


    protected void ensureName(String name) throws IOException {
        if (!Connection.altFlow && (name == null || name.length() == 0)) {
            name = this.factory.newUniqueId();
        }
        rename(name);
    }

    protected void rename(String name) throws IOException {
        this.connection.checkConnected();
        this.name = name;
        this.connection.client.sendRequest(4, name);         
        fireChanged();
    }

    protected void markOffline() {
        if (!Connection.altFlow) {
            if (this.roomId == null) {
                return;
            }
            this.online = false;
        }
        try {
            this.connection.client.disconnectRoom(this.roomId);
        } catch (IOException e) {
        }
    }

    protected void dispatchMessage(IMessage message) throws IOException {
        switch (message.getType()) {
        case 0:
        case 2:
            processMessage(message);
            break;
        default:
        }
    }
    
    void sendMessage(String text, String userId) {
        String buddyId = toBuddyKey(text);
        MessageBuilder builder
            = MessageBuilder.create(this.connection, 0,
                    buddyId, text, userId);
        builder.setParser(HtmlTextParser.getInstance());
        addMessage(builder);
    }
    
    void onJoin(String roomId, String name) {
        this.roomId = roomId;
        this.name = name;
        this.online = true;        
        fireConnected();
        fireJoined();
    }
    
    void shutdown() {
        disconnect();
        fireClosed(ChatRoom.leaveMessage);
    }
    
    void addBuddies(boolean online, List buddies) {
        if (online) {
            for (Iterator i = buddies.iterator(); i.hasNext(); ) {
                String buddyId = (String)i.next();
                BuddyEntry buddy = getBuddy(buddyId);
                buddy.setDisplayName(buddyId);
                addBuddy((IBuddy) buddy);
                if (Connection.altFlow) break;
            }
        } else {
            for (Iterator i = buddies.iterator(); i.hasNext(); ) {
                removeBuddy((String)i.next());
                if (Connection.altFlow) break;
            }
        }
    }
    
    private void processMessage(IMessage message) throws IOException {
        //if message is rich serialize it
        try {
            RichContent content = message.getRichContent();
            if (content != null)
                ((MessageBuilder) message).applySerializer(RichContentSerializer.getInstance());
        }catch (Exception e) {
            // a failed serialization is logged and the message is sent as it is
            logger.log(e);
        }
        this.connection.client.sendRoomMessage(this.roomId, message.getMessage());
    }

    /* Reverses the XOR encoding of the message texts. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 102;
                break;
            case 1:
                key = 61;
                break;
            case 2:
                key = 37;
                break;
            case 3:
                key = 112;
                break;
            default:
                key = 19;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    private static final String leaveMessage = decode("");
}
