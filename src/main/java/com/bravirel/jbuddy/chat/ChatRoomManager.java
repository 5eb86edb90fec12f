/*
 * Manages a chat client's rooms: it makes ChatRoom objects for the conference base, turns names
 * given by users into room ids, generates fresh ids, finds rooms by server id, and turns server
 * invitations into invitation events. Sanitized names and generated ids both use prefix, and
 * generated ids come from one Random shared by all managers. An INVITE frame becomes a ChatRoom
 * that already holds its name and id, with the inviter as a Buddy that is passed as creator.
 */
package com.bravirel.jbuddy.chat;

import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.conference.ConferenceBase;
import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.HtmlTextParser;

import java.util.Random;

class ChatRoomManager extends ConferenceBase
{
    ChatClient client;

    public ChatRoomManager(ChatClient client)
    {
        super(client);
        this.client = client;
    }

    public IConference conferenceFactory()
    {
        return new ChatRoom(this);
    }

    /**
     * Keeps letters, lowered, and digits, and drops everything else; if nothing is left or the
     * first kept character is a digit, prefix goes in front. For example "My Room 2" gives
     * "myroom2", and "42" gives prefix followed by "42".
     */
    public String sanitizeName(String name)
    {
        int len = name.length();
        StringBuffer result = new StringBuffer(len);
        for (int i = 0; i < len; i++)
        {
            char ch = name.charAt(i);
            if (Character.isLetter(ch))
                result.append(Character.toLowerCase(ch));
            else
            if (Character.isDigit(ch))
                result.append(ch);
        }


        String id = result.toString();
        if ((id.length() == 0) || (!Character.isLetter(id.charAt(0))))
            id = prefix + id;
        return id;
    }

    public String toId(String name)
    {
        return ChatRoomManager.toKey(name);
    }

    /**
     * Draws ids until it finds one that no current conference has.
     */
    synchronized String newRoomId()
    {
        String result;
        do
        {
            result = generateId();
        }
        while (hasConference(result));
        return result;
    }

    ChatRoom findConference(String roomId)
    {

        IConference[] currentConferences = getConferences();
        for (int i = 0; i < currentConferences.length; i++)
        {
            ChatRoom conference = (ChatRoom)currentConferences[i];
            // equals is called on the argument, so a room whose id is still null never matches.
            if (roomId.equals(conference.roomId))

                return conference;
        }

        return null;
    }

    void createConference(String roomName, String roomId, String creatorId, String invitationText)
    {
        ChatRoom conference = new ChatRoom(this, roomName, roomId);

        String creatorKey = ChatRoomManager.toKey(creatorId);
        Buddy creator = new Buddy(client, creatorKey);
        creator.setScreenName(creatorId);

        RichContent content = new RichContent();
        try
        {
            // A parse failure is ignored, and the invitation event still fires with whatever text
            // content holds.
            HtmlTextParser.getInstance().parseStringInto(content, invitationText);
        }
        catch (Exception e)
        {
        }

        fireInvitation(conference, creator, content.toString());
    }

    /**
     * Builds prefix plus up to 20 random decimal digits while holding the shared Random's lock; a
     * zero is dropped only while nothing has been appended yet.
     */
    private static String generateId()
    {
        synchronized (random)
        {
            StringBuffer buf = new StringBuffer(24);
            buf.append(prefix);
            for (int i = 0; i < 20; i++)
            {
                int digit = random.nextInt(10);
                if (digit > 0 || buf.length() > 0)
                    buf.append(Character.forDigit(digit, 10));
            }

            return buf.toString();
        }
    }

    private static final String prefix;
    /**
     * Shared by every manager; generateId locks it before drawing digits.
     */
    private static Random random = new Random();

    static
    {
        // The id prefix literal is stored XOR-encoded with a five-value key.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        prefix = new String(chars).intern();
    }
}
