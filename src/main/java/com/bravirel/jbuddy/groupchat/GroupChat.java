/*
 * Manages one multi-user chat room for an account through Smack's MultiUserChat. A room is entered
 * in one of three ways: created and configured by ensureName, joined by joinRoom, or entered
 * through acceptSession after the two-argument constructor. Each way ends in enterRoom and
 * fireJoined. The static dispatch methods route room messages and presence into the private
 * handlers, which turn XMPP packets into ChatMessage and buddy join/leave events. Room settings
 * such as password and the published flag are read and written through the room's configuration
 * form. When no room exists, or the caller is not the owner, locally stored copies are used
 * instead. The muc field is the shared state: it is null until a room is entered and null again
 * after leaveRoom.
 */
package com.bravirel.jbuddy.groupchat;

import com.bravirel.jbuddy.IMessage;
import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.conference.AbstractConference;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentSerializer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.XHTMLManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;

/**
 * A conference (chat or groupchat) that several users can see and go into and leave from
 * at the same time.
 */
public class GroupChat extends AbstractConference
{

    /**
     * Supplies the session, the default display name, the default room name and the conference
     * domain.
     */
    protected Account account;
    /**
     * decline only sends something while this is non-empty, and it clears the value afterwards.
     */
    protected String inviter = "";
    /**
     * Local published flag, returned when not owner and written by setPublished only while no room
     * exists; applyConfiguration pushes it to the server.
     */
    protected boolean published;
    /**
     * Used both as the join password in enterRoom and as the value applyConfiguration writes to
     * the room.
     */
    protected String password = "";
    /**
     * Only read while muc is null; once in a room, getDisplayName returns the room subject
     * instead.
     */
    protected String displayName = "";
    /**
     * True only after the two-argument constructor; acceptSession clears it, and ensureName and
     * joinRoom refuse to run while it is set.
     */
    private boolean created = false;
    /**
     * Maps an occupant address (a packet's from) to the real JID revealed in presence; filled by
     * handlePresence and emptied on unavailable presence and in leaveRoom.
     */
    private Map jidByNick = Collections.synchronizedMap(new HashMap());
    /**
     * The same listener instances are added in enterRoom and removed in leaveRoom, so removal
     * matches registration.
     */
    private RoomInviteListener invitationListener = new RoomInviteListener(this);
    private RoomMessageListener messageListener = new RoomMessageListener(this);
    private RoomParticipantListener participantListener = new RoomParticipantListener(this);
    private ChatUtil session;
    /**
     * Null until a room is built or passed in, and reset to null by leaveRoom.
     */
    private MultiUserChat muc;

    /**
     * Candidate form field names, tried in array order by findField; the first present field with
     * the expected type wins.
     */
    private static final String[] nameFieldNames = { xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")) };
    private static final String[] subjectFieldNames = { xorToString(toXorChars("")),
        xorToString(toXorChars("")) };
    private static final String[] passwordFieldNames = { xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")) };
    private static final String[] publishedFieldNames = { xorToString(toXorChars("")),
        xorToString(toXorChars("")) };

    /**
     * Message and type table read by fixed index throughout the class, so reordering entries
     * changes what every caller gets.
     */
    private static final String[] strings = { xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")) };

    /**
     * Returns the first listed field that exists and whose type equals the given type, else null.
     * Example: names {a, b}, with a present but of another type and b present with the right type,
     * returns b. An empty names array yields null.
     */
    protected static FormField findField(Form form, String type, String names[])
    {
        for (int i = 0; i < names.length; ++i)
        {
            FormField field = form.getField(names[i]);
            if (field != null && type.equals(field.getType()))
                return field;
        }

        return null;
    }

    protected static FormField findNameField(Form form)
    {
        return findField(form, strings[13], nameFieldNames);
    }

    protected static FormField findSubjectField(Form form)
    {
        // The field found here is also where setPublished, isPublished and applyConfiguration
        // store the published flag.
        return findField(form, strings[13], subjectFieldNames);
    }

    protected static FormField findPasswordField(Form form)
    {
        return findField(form, strings[5], passwordFieldNames);
    }

    protected static FormField findPublishedField(Form form)
    {
        return findField(form, strings[15], publishedFieldNames);
    }

    /**
     * Delegates to ChatUtil.rethrow; callers use it as the end of their XMPP error path.
     */
    private static void handleError(XMPPException e) throws IOException
    {
        ChatUtil.rethrow(e);
    }

    ////////////////////////////////////////

    public GroupChat(Account account)
    {
        // muc stays null here, so the room-dependent getters return their local values until a
        // room is entered.
        super(account);

        this.account = account;
        session = account.session;
        displayName = account.getDefaultDisplayName();
    }
    public GroupChat(Account account, MultiUserChat muc)
    {

        // Wraps an existing room without entering it; created is set so that only acceptSession
        // can enter it.
        this(account);

        this.muc = muc;
        this.created = true;
    }

    ////////////////////////////////////////

    protected synchronized void checkOwner() throws IOException
    {
        // Guards configuration writes; raises IOException with strings[6] when isOwner is false.
        if (!isOwner())
            throw new IOException(strings[6]);
    }

    /**
     * Finds our own occupant from the room address and our nickname, and compares its affiliation
     * with strings[0]. Returns false with no room or no such occupant.
     */
    protected synchronized boolean isOwner()
    {
        if (muc == null)
            return false;
        Occupant occupant = muc.getOccupant(muc.getRoom() + "" + muc.getNickname());
        if (occupant == null)
            return false;
        return occupant.getAffiliation().equals(strings[0]);
    }

    /**
     * Called by ensureName right after enterRoom(true), so muc is set. Fetches the configuration
     * form, builds an answer form and fills it. The name and password are filled only when both
     * fields exist. The published flag goes into the subject field, and a logging option comes
     * from system properties. The form is sent once, on one of two paths.
     */
    protected synchronized void applyConfiguration() throws IOException, XMPPException
    {
        Form form = muc.getConfigurationForm();
        if (form == null)
            throw new IOException(strings[2]);
        form = form.createAnswerForm();

        FormField nameField = findNameField(form);
        FormField passwordField = findPasswordField(form);
        FormField field;
        if (nameField != null && passwordField != null)
        {
            String authority = "";
            if (password.length() > 0)
            {
                authority = "";
            }
            // The name field gets the authority value and the password field gets the stored
            // password.
            nameField.addValue(authority);
            passwordField.addValue(password);

            // The subject field is looked up on both branches, so the published flag is written
            // whether or not the password fields exist.
            field = findSubjectField(form);
        }
        else
        {
            field = findSubjectField(form);
        }

        if (field != null)
            field.addValue(published ? "" : "");

        // Logging stays on when no property is set or when the property lookup throws.
        boolean loggedChat = true;

        try
        {
            // A per-room property (strings[9] plus the room address) wins over the global one
            // (strings[12]). For example, a per-room value other than strings[8] (compared
            // ignoring case) turns logging off without the global property being read.
            String logged = System.getProperty(strings[9] + muc.getRoom());

            if (logged != null)
            {
                loggedChat = logged.equalsIgnoreCase(strings[8]);
            }
            else
            {
                logged = System.getProperty(strings[12]);

                if (logged != null)
                    loggedChat = logged.equalsIgnoreCase(strings[8]);
            }
        }
        catch (Exception e)
        {
            //keep the default if the property lookup fails
        }
        // nameField is reused for the published-field lookup; when that field is found, the form
        // is sent here and the fallback below is skipped.
        nameField = findPublishedField(form);
        if (nameField != null)
        {
            nameField.addValue(loggedChat ? strings[7] : strings[11]);
            muc.sendConfigurationForm(form);
            return;
        }

        // Fallback: a single candidate name, strings[10], with field type strings[13].
        nameField = findField(form, strings[13], new String[] { strings[10] });

        if (nameField != null)
            nameField.addValue(loggedChat ? "" : "");

        muc.sendConfigurationForm(form);
    }

    /**
     * Returns the recorded real JID, or the key itself when none is recorded, so a non-null nick
     * always gives a non-null result.
     */
    private String lookupJid(String nick)
    {
        String jid = (String) jidByNick.get(nick);
        if (jid == null)
            jid = nick;
        return jid;
    }

    private void addSystemMessage(String from, String body)
    {
        // The notice is attributed to a Buddy built from the sender string.
        addBuddyNotice(new Buddy(client, from), body);
    }

    private void addBuddyNotice(Buddy buddy, String body)
    {
        fireMessage(ChatMessage.create(client, 0, buddy.getName(), buddy.getNickName(), body));
    }

    private void addRoomNotice(int type, String body)
    {
        // Room-level notice carrying the caller's type and this room's address as its source.
        fireMessage(ChatMessage.create(client, type, getName(), body));
    }

    /**
     * A packet from the bare room address becomes a room notice. Any other packet is resolved to a
     * sender name and fired as a chat message, with rich content attached when ChatUtil finds
     * some.
     */
    private void handleMessage(Message message)
    {
        String from = message.getFrom();
        if (from.equals(muc.getRoom()))
        {
            addRoomNotice(0, message.getBody());
        }
        else
        {
            String userName = null;

            Occupant occupant = muc.getOccupant(from);
            // The sender is no longer an occupant, so the name falls back to the nick-to-JID map.
            if (occupant == null)
                userName = lookupJid(from);
            else
            {
                userName = occupant.getNick();

                // Drops the room's echo of our own messages by matching the occupant nick against
                // our nickname.
                if (userName.equals(muc.getNickname()))
                    return;

                // Overwrites the nick: the shown name is the real JID when recorded, otherwise the
                // occupant address.
                userName = lookupJid(from);
            }

            ChatMessage chatMessage = ChatMessage.create(getClient(), 0, userName, null, message.getBody());
            RichContent content = ChatUtil.getRichContent(message);
            if (content != null)
                chatMessage.setRichContent(content);
            fireMessage(chatMessage);
        }
    }

    /**
     * Available presence reuses a known buddy or creates one, recording the real JID when the room
     * reveals it, then fires a join event, even for an already known buddy. Unavailable presence
     * forgets the mapping, removes the buddy and fires closed once our own membership has ended.
     * Other presence types are ignored.
     */
    private void handlePresence(Presence presence)
    {
        String from = presence.getFrom();
        String jid = lookupJid(from);
        Buddy occupant;

        if (presence.getType().equals(Presence.Type.AVAILABLE))
        {
            occupant = (Buddy) getBuddy(jid);
            if (occupant == null)
            {
                Occupant o = muc.getOccupant(jid);
                String realJid = o.getJid();
                if (realJid != null)
                {
                    jid = realJid;
                    // Later messages and presence from this occupant address will then resolve to
                    // the real JID.
                    jidByNick.put(from, realJid);
                }
                occupant = createBuddy(jid);
                occupant.setDisplayName(o.getNick());
            }
            fireBuddyJoined(occupant);
        }
        else if (presence.getType().equals(Presence.Type.UNAVAILABLE))
        {
            // jid was resolved before this removal, so removeBuddy still gets the real JID.
            jidByNick.remove(from);
            removeBuddy(jid);
            if (!muc.isJoined())
                fireClosed("");
        }
    }

    ////////////////////////////////////////

    public synchronized boolean isOnline()
    {
        return muc != null && muc.isJoined();
    }

    public synchronized String getName()
    {
        return muc != null ? muc.getRoom() : null;
    }

    public synchronized String getClientName()
    {
        // Defaults to the session's name plus resource; while online, and if no buddy has that
        // name, the room occupant address is used instead.
        String res = session.getName() + "" + session.getResourceName();
        if (isOnline() && getBuddy(res) == null)
            res = muc.getRoom() + "" + muc.getNickname();
        return res;
    }

    public synchronized String getDisplayName()
    {
        // In a room the subject acts as the display name, so this field is ignored.
        if (muc != null)
            return muc.getSubject();
        return displayName;
    }

    public synchronized void setDisplayName(String displayName) throws IOException
    {
        // Null or empty falls back to the account default.
        if (displayName == null || displayName.length() == 0)
            displayName = account.getDefaultDisplayName();
        if (muc != null)
        {
            try
            {
                muc.changeSubject(displayName);
            }
            catch (XMPPException ex)
            {
                handleError(ex);
            }
        }
        else
        {
            // Stored for ensureName, which applies it with changeSubject after creating the room.
            this.displayName = displayName;
        }
    }

    public synchronized String getPassword()
    {
        // Only an owner can read the server value; everyone else, or a caller with no room, gets
        // the local copy.
        if (isOwner())
        {
            try
            {
                Form form = muc.getConfigurationForm();

                if (form == null)
                    return "";

                // A new Form of type strings[4] is submitted after the fetch and before the
                // fetched form is read.
                muc.sendConfigurationForm(new Form(strings[4]));

                FormField field = findPasswordField(form);

                if (field == null)
                    return "";

                Iterator it = field.getValues();

                if (!it.hasNext())
                    return "";
                // Only the first value of the password field is returned; a missing form, field or
                // value, or any XMPP error, gives an empty result.
                return (String) it.next();
            }
            catch (XMPPException e)
            {
                return "";
            }
        }
        else
        {
            return password;
        }
    }

    public synchronized void setPassword(String password) throws IOException
    {
        // Null is normalised to empty before use.
        if (password == null)
            password = "";
        if (muc != null)
        {
            checkOwner();

            try
            {
                Form form = muc.getConfigurationForm();
                if (form == null)
                    throw new IOException(strings[2]);
                form = form.createAnswerForm();

                FormField nameField = findNameField(form);
                FormField passwordField = findPasswordField(form);

                // The name and password fields must both be present; otherwise nothing is sent and
                // IOException with strings[3] is raised.
                if (nameField != null && passwordField != null)
                {
                    String authority = password;
                    if (authority.length() > 0)
                    {
                        authority = "";
                    }
                    nameField.addValue(authority);
                    passwordField.addValue(password);
                    muc.sendConfigurationForm(form);
                }
                else
                {
                    throw new IOException(strings[3]);
                }
            }
            catch (XMPPException ex)
            {
                handleError(ex);
            }
        }
        // The local copy is updated only when the branch above ends without an exception.
        this.password = password;
    }

    public synchronized boolean isPublished()
    {
        if (isOwner())
        {
            try
            {
                Form form = muc.getConfigurationForm();

                if (form == null)
                    return false;

                muc.sendConfigurationForm(new Form(strings[4]));

                FormField field = findSubjectField(form);

                if (field == null)
                    return false;

                Iterator it = field.getValues();

                // The published state is the first value of the subject field, compared with an
                // empty string; a missing form or field, or an XMPP error, reads as false.
                return it.hasNext() && it.next().equals("");
            }
            catch (XMPPException e)
            {
                return false;
            }
        }
        else
        {
            return published;
        }
    }

    public synchronized void setPublished(boolean published) throws IOException
    {
        // While in a room, the flag is written to the server and the method returns without
        // touching the local field.
        if (muc != null)
        {
            checkOwner();

            try
            {
                Form form = muc.getConfigurationForm();

                if (form == null)
                    throw new IOException(strings[2]);
                form = form.createAnswerForm();

                FormField field = findSubjectField(form);
                if (field == null)
                    throw new IOException(strings[1]);
                field.addValue(published ? "" : "");

                muc.sendConfigurationForm(form);
                return;
            }
            catch (XMPPException ex)
            {
                handleError(ex);
                return;
            }
        }
        // Reached only without a room; applyConfiguration later pushes this value.
        this.published = published;
    }

    ////////////////////////////////////////

    public void decline(String reason) throws IOException
    {
        if (inviter.length() <= 0)
            return;
        // session.prepare runs before the session's connection is used.
        session.prepare();
        MultiUserChat.decline(session.getConnection(), getName(), inviter, reason);
        inviter = "";
    }

    public void invite(String buddies[], String reason) throws IOException
    {
        // Each invite is tried on its own and failures are swallowed, so one bad address does not
        // stop the rest.
        for (int i = 0; i < buddies.length; ++i)
        {
            String buddy = buddies[i];
            try
            {
                muc.invite(buddy, reason);
            }
            catch (Exception ex)
            {
            }
        }
    }

    protected void handleMessage(IMessage message) throws IOException
    {
        // Only message types 0 and 2 are sent; every other type is ignored.
        switch (message.getType())
        {

            case 0:
            case 2:
                Message xmppMessage = new Message(muc.getRoom(), Message.Type.GROUP_CHAT);
                xmppMessage.setBody(message.getMessage());
                try
                {
                    RichContent richContent = message.getRichContent();
                    if (richContent != null)
                    {
                        ((ChatMessage) message).writeTo(RichContentSerializer.getInstance());
                    }

                    // The XHTML body wraps the plain text in strings[18] and strings[17]; any
                    // failure in this block is swallowed, so the plain body is still sent.
                    XHTMLManager
                            .addBody(
                                    xmppMessage,
                                    strings[18] + message.getMessage()
                                            + strings[17]);
                }
                catch (Exception e)
                {
                }
                try
                {
                    muc.sendMessage(xmppMessage);
                }
                catch (XMPPException ex)
                {
                    handleError(ex);
                }
                break;
        }
    }

    /**
     * Valid once, after the two-argument constructor. The flag is cleared before entering, so a
     * second call throws even if the first one failed.
     */
    protected void acceptSession() throws IOException
    {
        if (!created)
            throw new IOException(strings[16]);
        created = false;
        try
        {
            enterRoom(false);
            fireJoined();
        }
        catch (XMPPException ex)
        {
            handleError(ex);
        }
    }

    protected void ensureName(String room) throws IOException
    {
        // A room wrapped by the two-argument constructor cannot also be created here.
        if (created)
            throw new IOException(strings[14]);
        if (room == null || room.length() == 0)
            room = account.getDefaultRoomName();
        // A name without '@' gets the account's conference domain appended.
        if (room.indexOf('@') < 0)
            room += "" + account.getConferenceDomain();
        try
        {
            // Order matters: enter as creator, then configure, then set the subject from the
            // stored display name, then announce the join.
            muc = new MultiUserChat(session.getConnection(), room);
            enterRoom(true);
            applyConfiguration();
            muc.changeSubject(displayName);
            fireJoined();
        }
        catch (XMPPException ex)
        {
            handleError(ex);
        }
    }

    protected void joinRoom(String room) throws IOException
    {
        if (created)
            throw new IOException(strings[14]);
        // Unlike ensureName there is no default room name; only the domain is completed.
        if (room.indexOf('@') < 0)
            room += "" + account.getConferenceDomain();
        try
        {
            muc = new MultiUserChat(session.getConnection(), room);
            enterRoom(false);
            fireJoined();
        }
        catch (XMPPException ex)
        {
            handleError(ex);
        }
    }

    protected void enterRoom(boolean create) throws XMPPException
    {
        // Listeners are registered before joining so that presence and messages sent during the
        // join are caught.
        muc.addInvitationRejectionListener(invitationListener);
        muc.addMessageListener(messageListener);
        muc.addParticipantListener(participantListener);

        String myNick = session.getNickname();
        int i = 0;
        XMPPException ex = null;

        // retry with a numbered nickname while the server reports a conflict (409)
        while (true)
        {
            // On a nickname conflict (409) the next attempt appends a counter: nick, nick1, nick2
            // and so on. An error without an XMPPError, or with any other code, is rethrown.
            String currentNick = (i == 0 ? myNick : (myNick + i));
            try
            {
                if (create)
                    muc.create(currentNick);
                else
                    muc.join(currentNick, password);
                return;
            }
            catch (XMPPException e)
            {
                ex = e;

                XMPPError error = ex.getXMPPError();

                if (error == null)
                    throw ex;

                if ((error.getCode() == 409))
                    i++;
                else
                    throw ex;
            }
        }

    }

    protected void leaveRoom()
    {
        if (muc == null)
            return;
        try
        {
            // Each removal is guarded on its own so that one failure does not prevent the next.
            muc.removeInvitationRejectionListener(invitationListener);
        }
        catch (Exception ex)
        {
        }
        try
        {
            muc.removeMessageListener(messageListener);
        }
        catch (Exception ex)
        {
        }
        try
        {
            muc.removeParticipantListener(participantListener);
        }
        catch (Exception ex)
        {
        }
        // Read before leave because leaving changes it; fireClosed fires only if we were actually
        // in the room.
        boolean joined = muc.isJoined();
        try
        {
            muc.leave();
        }
        catch (Exception ex)
        {
        }
        // Clearing muc makes isOnline false, getName null and the getters fall back to local
        // values.
        muc = null;
        jidByNick.clear();
        if (joined)
            fireClosed("");
    }

    /**
     * Package-level entry points that forward to the private handlers of the given chat.
     */
    static void dispatchSystemMessage(GroupChat chat, String from, String body)
    {
        chat.addSystemMessage(from, body);
    }

    static void dispatchMessage(GroupChat chat, Message message)
    {
        chat.handleMessage(message);
    }

    static void dispatchPresence(GroupChat chat, Presence presence)
    {
        chat.handlePresence(presence);
    }

    /**
     * Returns the array unchanged when it is empty or has two or more characters. Only a single
     * character is XORed with 0x6b, and the loop body runs once.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 0)
            return chars;
        int length;
        // strings shorter than two characters get their first character masked
        do
        {
            length = chars.length;
            if (length >= 2)
                return chars;
        }
        while (length == 0);
        chars[0] = (char) (0x6b ^ chars[0]);
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions (85, 10, 69, 85,
     * 0x6b). For example, index 6 uses 10 because 6 % 5 is 1. The result is interned.
     */
    private static String xorToString(char[] chars)
    {
        if (chars.length == 0)
            return "";
        int j = 0;
        do
        {
            switch (j % 5)
            {
                case 0:
                    chars[j] = (char) (85 ^ chars[j]);
                    break;
                case 1:
                    chars[j] = (char) (10 ^ chars[j]);
                    break;
                case 2:
                    chars[j] = (char) (69 ^ chars[j]);
                    break;
                case 3:
                    chars[j] = (char) (85 ^ chars[j]);
                    break;
                default:
                    chars[j] = (char) (0x6b ^ chars[j]);
                    break;

            }
            j++;
        }
        while (j < chars.length);

        return new String(chars).intern();
    }

}
