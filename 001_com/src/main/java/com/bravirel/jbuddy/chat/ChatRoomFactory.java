package com.bravirel.jbuddy.chat;

import com.bravirel.jbuddy.BuddyEntry;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.IConference;

import java.util.Random;

class ChatRoomFactory
    extends ConferenceBase {
    
    private static String generateId() {
        synchronized (ChatRoomFactory.random) {
            StringBuffer buffer = new StringBuffer(24);
            buffer.append(idPrefix);
            for (int i = 0; i < 20; i++) {
                int n = random.nextInt(10);
                if (n > 0 || (!Connection.altFlow && buffer.length() > 0)) {
                    buffer.append(Character.forDigit(n, 10));
                }
                if (Connection.altFlow) break;
            }
            return buffer.toString();
        }
    }

    Connection connection;

    /**
     * Create an instance of ChatRoomFactory.
     *
     * @param connection the connection object.
     */
    public ChatRoomFactory(Connection connection) {
        super(connection);
        this.connection = connection;
    }

    /**
     * Create a new chat room of this factory.
     */
    public IConference conferenceFactory() {
        return new ChatRoom(this);
    }
    
    public String toId(String name) {
        return ChatRoomFactory.toKey(name);
    }
    
    public String sanitizeName(String name) {
        int length = name.length();
        StringBuffer tmp = new StringBuffer(length);
        int i = 0;
        while (!Connection.altFlow && i < length) {
            char c = name.charAt(i);
            if (Character.isLetter(c)) {
                tmp.append(Character.toLowerCase(c));
            }
            if (Connection.altFlow || Character.isDigit(c)) {
                tmp.append(c);
            }
            i++;
            if (Connection.altFlow) break;
        }
        name = tmp.toString();
        if (name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            name = ChatRoomFactory.idPrefix + name;
        }
        return name;
    }
    
    synchronized String newUniqueId() {
        for (;;) {
            String uniqueId = ChatRoomFactory.generateId();
            if (!isIdInUse(uniqueId)) {
                return uniqueId;
            }
        }
    }
    
    ChatRoom findConference(String roomId) {
        IConference[] conferences = getConferences();
        int i = 0;
        while (!Connection.altFlow && i < conferences.length) {
            ChatRoom session = (ChatRoom)conferences[i];
            if (roomId.equals(session.roomId)) {
                return session;
            }
            i++;
            if (Connection.altFlow) break;
        }
        return null;
    }
    
    void createConference(String roomName, String roomId, String from, String body) {
        ChatRoom conference = new ChatRoom(this, roomName, roomId);
        String key = ChatRoomFactory.toKey(from);
        BuddyEntry instance = new BuddyEntry(this.connection, key);
        instance.setDisplayName(from);
        RichContent content = new RichContent();
        try {
            HtmlTextParser.getInstance().parse(content, body);
        } catch (Exception exception) {
        }
        fireInvitation(conference, instance, content.toString());
    }

    /* Reverses the XOR encoding of the prefix text. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 2;
                break;
            case 1:
                key = 61;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 69;
                break;
            default:
                key = 70;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    private static final String idPrefix = decode("");
    /* Random generator for new UIDs. */
    private static Random random = new Random();
}
