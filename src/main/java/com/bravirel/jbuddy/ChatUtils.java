/*
 * Static helpers for chat clients and buddy lists: detecting optional library classes at class
 * load, reading environment names from system properties, naming buddies and looking up nicknames,
 * testing and translating protocol codes, and filtering rich-content formatting. Every string
 * constant comes from decryptString(prepareChars(...)) during static initialization, so
 * encodedStrings is filled before any public method reads it by index. Many methods branch on
 * AbstractBuddyConnection.bypassFlag, a static shared with another class; with it clear they
 * follow the switch and loop paths described below. Protocol integers from IClient.getProtocol()
 * decide how conversations end, which features apply and which codes mapProtocolCode returns.
 */
package com.bravirel.jbuddy;

import com.bravirel.jbuddy.handler.ConversationClient;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentTokenizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

/**
 * All members are static and the class keeps no per-instance state; its static fields are written
 * once during class initialization and read afterwards.
 */
public class ChatUtils
{
    /**
     * Set from a boolean system property in the static block; when true, each failed library probe
     * prints its stack trace instead of failing silently.
     */
    private static boolean debugEnabled;
    /**
     * Each flag turns true only when its Class.forName probe in the static block succeeds, and it
     * is read back through the isFirst/Second/ThirdLibraryPresent getters and isAnyLibraryPresent.
     */
    private static boolean firstLibraryPresent, secondLibraryPresent, thirdLibraryPresent;
    /**
     * Constants read by index: 0 to 19 are the names returned by getProtocolName, 20 to 23 serve
     * getEnvironmentName, 24 serves getBuddyDisplayName, and 20, 21, 25 and 26 serve
     * getSecondaryEnvironmentName; because this initializer precedes the static block, it runs
     * first during class initialization.
     */
    private static final String encodedStrings[] = { decryptString(prepareChars("")),
        decryptString(prepareChars("")), decryptString(prepareChars(""))
        , decryptString(prepareChars("")), decryptString(prepareChars("")),
        decryptString(prepareChars("")), decryptString(prepareChars("")),
        decryptString(prepareChars("")), decryptString(prepareChars(""))
        , decryptString(prepareChars("")), decryptString(prepareChars("")),
        decryptString(prepareChars("")), decryptString(prepareChars("")),
        decryptString(prepareChars("")), decryptString(prepareChars("")),
        decryptString(prepareChars(""))
        , decryptString(prepareChars("")), decryptString(prepareChars("")),
        decryptString(prepareChars("")),
        decryptString(prepareChars("")), decryptString(prepareChars(""))
        , decryptString(prepareChars("")), decryptString(prepareChars("")),
        decryptString(prepareChars("")),
        decryptString(prepareChars("")), decryptString(prepareChars(""))
        , decryptString(prepareChars(""))
    };    
    /**
     * The debug flag is read before the three probes so that a failing probe can already report
     * its stack trace; each probe catches Throwable, so a missing class or a linkage error leaves
     * its flag false rather than aborting class initialization.
     */
    static
    {
        firstLibraryPresent = false;
        thirdLibraryPresent = false;
        secondLibraryPresent = false;
        String s = decryptString(prepareChars(""));
        try
        {
            // Boolean.getBoolean is true only when the named system property equals "true",
            // ignoring case; a SecurityException from the property lookup is swallowed and leaves
            // debugEnabled false.
            debugEnabled = Boolean.getBoolean(s);
        }
        catch(Exception ignored) { }
        s = decryptString(prepareChars(""));
        try
        {
            // Only whether loading and initializing the named class succeeds matters here; the
            // returned Class object is discarded.
            Class.forName(s);
            firstLibraryPresent = true;
        }
        catch(Throwable e)
        {
            if(debugEnabled)
                e.printStackTrace();
        }
        s = decryptString(prepareChars(""));
        try
        {
            Class.forName(s);
            secondLibraryPresent = true;
        }
        catch(Throwable e)
        {
            if(debugEnabled)
                e.printStackTrace();
        }
        s = decryptString(prepareChars(""));
        try
        {
            Class.forName(s);
            thirdLibraryPresent = true;
        }
        catch(Throwable e)
        {
            if(debugEnabled)
                e.printStackTrace();
        }
    }

    public static String getEnvironmentName()
    {
        // The property named at index 23 is read with index 20 as its default, then upper-cased in
        // the default locale; isFeatureEnabled and isSpecialFeatureEnabled compare this result
        // with the constant at index 21.
        String s = System.getProperty(encodedStrings[23], encodedStrings[20]).toUpperCase();
        // With bypassFlag clear, an empty result is replaced by the constant at index 20 when the
        // boolean property at index 22 is true, and otherwise by the constant at index 21.
        if(!AbstractBuddyConnection.bypassFlag && s.length() == 0)
            s = Boolean.getBoolean(encodedStrings[22]) ? encodedStrings[20] : encodedStrings[21];
        return s;
    }

    public static String getSecondaryEnvironmentName()
    {
        // Same scheme as getEnvironmentName but with property index 26 and boolean property index
        // 25; isFeatureEnabled uses it for protocol 20.
        String s = System.getProperty(encodedStrings[26], encodedStrings[20]).toUpperCase();
        if(!AbstractBuddyConnection.bypassFlag && s.length() == 0)
            s = Boolean.getBoolean(encodedStrings[25]) ? encodedStrings[20] : encodedStrings[21];
        return s;
    }

    public static String getBuddyDisplayName(IBuddy buddy)
    {
        // With bypassFlag set, this raw property value is returned directly and can be null;
        // otherwise a null or empty value yields the bare buddy name.
        String s = buddy.getProperty(encodedStrings[24]);
        if(AbstractBuddyConnection.bypassFlag)
            return s;
        if(s != null && s.length() > 0)
            return (new StringBuffer()).append(buddy.getName()).append("").append(s).toString();
        else
            return buddy.getName();
    }

    public static String[] getBuddyNames(IBuddyList buddyList)
    {
        // The array follows getBuddies() order and has one slot per buddy, so an empty list gives
        // an empty array; if bypassFlag stops the loop, the remaining slots stay null.
        IBuddy buddies[] = buddyList.getBuddies();
        String names[] = new String[buddies.length];
        for(int i = 0; i < names.length; i++)
        {
            if(AbstractBuddyConnection.bypassFlag)
                break;
            names[i] = buddies[i].getName();
        }

        return names;
    }

    public static Set getBuddyNameSet(IBuddyList buddyList)
    {
        // The TreeSet sorts names in natural String order and keeps one copy of a repeated name;
        // its natural ordering rejects null, so every buddy name must be non-null.
        TreeSet names = new TreeSet();
        IBuddy buddies[] = buddyList.getBuddies();
        for(int i = 0; i < buddies.length; i++)
        {
            if(AbstractBuddyConnection.bypassFlag)
                break;
            names.add(buddies[i].getName());
        }

        return names;
    }

    public static String getBuddyNickName(IClient client, String buddyName)
    {
        IBuddy buddy = null;
        String nickName = null;
        // The lookup tries the first buddy-list group holding the name, then the first permit-list
        // group, and finally a server lookup on Sametime clients; only the first group of each
        // list is consulted.
        Enumeration groups = client.getBuddyList().getAllGroupsForBuddy(buddyName);
        if(!AbstractBuddyConnection.bypassFlag)
        {
            if(groups.hasMoreElements())
            {
                String group = (String)groups.nextElement();
                buddy = client.getBuddyList().getBuddyInGroup(group, buddyName);
            } else
            {
                groups = client.getPermitList().getAllGroupsForBuddy(buddyName);
                if(groups.hasMoreElements())
                {
                    String permitGroup = (String)groups.nextElement();
                    buddy = client.getPermitList().getBuddyInGroup(permitGroup, buddyName);
                }
            }
            // A name found in neither list leaves buddy null, so nickName stays null and the
            // Sametime fallback below decides the result.
            if(buddy != null)
                nickName = buddy.getNickName();
        } else
        {
            if(groups.hasMoreElements())
                buddy = client.getBuddyList().getBuddyInGroup((String)groups.nextElement(), buddyName);
            return buddy.getNickName();
        }
        // A Sametime client resolves the name remotely and takes the first match's nickname; an
        // IOException is swallowed, so the method returns null whenever every step finds nothing.
        if(nickName == null)
            try
            {
                if(client instanceof ISametimeClient)
                {
                    IBuddy buddies[] = ((ISametimeClient)client).resolveBuddies(buddyName);
                    if(buddies.length > 0)
                        nickName = buddies[0].getNickName();
                }
            }
            catch(IOException ignored) { }
        return nickName;
    }

    public static boolean isAnyLibraryPresent()
    {
        if(AbstractBuddyConnection.bypassFlag)
            return isThirdLibraryPresent();
        // With bypassFlag clear, the result is true when the third or the first probe succeeded;
        // the second probe plays no part here.
        return isThirdLibraryPresent() || isFirstLibraryPresent();
    }

    public static boolean isFirstLibraryPresent()
    {
        return firstLibraryPresent;
    }

    public static boolean isSecondLibraryPresent()
    {
        return secondLibraryPresent;
    }

    public static boolean isThirdLibraryPresent()
    {
        return thirdLibraryPresent;
    }

    // true when the string is not empty and holds no space or control character
    public static boolean hasOddTrailingChar(String s)
    {
        int i = s.length();
        if(!AbstractBuddyConnection.bypassFlag)
        {
            if(i == 0)
                return false;
            // Scanning runs from the last character back to index 0, and any character at or below
            // U+0020 (space, tab, newline) returns false at once; for "ab c" the scan reads 'c'
            // and then the space at index 2, giving false. A null argument throws
            // NullPointerException.
            i = s.length() - 1;
        }
        for(; i >= 0; i--)
        {
            char c = s.charAt(i);
            if(AbstractBuddyConnection.bypassFlag)
                return (c & 1) != 0;
            if(c <= ' ')
                return false;
        }

        return true;
    }

    public static void endClientConversation(IClient client, String name)
    {
        if(AbstractBuddyConnection.bypassFlag)
        {
            ((ILcsClient)client).endConversation(name);
            ((IMsnClient)client).endConversation(name);
            ((ISametimeClient)client).endConversation(name);
            ((ConversationClient)client).endConversation(name);
            return;
        }
        // Protocol 30 ends through IMsnClient, 60 through ISametimeClient, 70 through ILcsClient
        // and 80 through ConversationClient; any other code does nothing. Each cast requires the
        // client to implement the interface that matches its protocol, or a ClassCastException
        // follows.
        switch(client.getProtocol())
        {
        case 30:
            ((IMsnClient)client).endConversation(name);
            break;

        case 60:
            ((ISametimeClient)client).endConversation(name);
            break;

        case 70:
            ((ILcsClient)client).endConversation(name);
            break;

        case 80:
            ((ConversationClient)client).endConversation(name);
            break;
        }
    }

    /**
     * These three methods pass straight through to the client; an IOException from
     * sendConfigToServer reaches the caller.
     */
    public static void sendClientConfig(IClient client)
        throws IOException
    {
        client.sendConfigToServer();
    }

    public static boolean isClientSecure(IClient client)
    {
        return client.isSecure();
    }

    public static void setClientSecure(IClient client, boolean secure, boolean persist)
    {
        client.setSecure(secure, persist);
    }

    public static boolean supportsConference(IClient client)
    {
        // Support is judged by getConferenceService returning without an exception; its return
        // value is not examined, so a null service still counts as support. Only Exception
        // subclasses are caught, so an Error still propagates.
        try
        {
            client.getConferenceService();
            return true;
        }
        catch(Exception ignored)
        {
            return false;
        }
    }

    public static boolean isKnownProtocol(int protocol)
    {
        // With bypassFlag clear, the accepted codes are 10 through 70 in steps of 10; 80, which
        // endClientConversation handles, and 99, which isFeatureEnabled accepts, return false
        // here.
        if(!AbstractBuddyConnection.bypassFlag)
            switch(protocol)
            {
            case 10:
            case 20:
            case 30:
            case 40:
            case 50:
            case 60:
            case 70:
                return true;
            default:
                return false;
            }
        return (protocol & 1) != 0;
    }

    public static boolean usesProtocolGroupA(IClient client)
    {
        int protocol = client.getProtocol();
        // Groups A, C and D accept exactly the same codes, 20, 50 and 60, but each keeps its own
        // switch, so editing one leaves the others unchanged.
        if(!AbstractBuddyConnection.bypassFlag)
            switch(protocol)
            {
            case 20:
            case 50:
            case 60:
                return true;
            default:
                return false;
            }
        return (protocol & 1) != 0;
    }

    public static boolean isUnrestrictedClient(IClient client)
    {
        boolean conference = supportsConference(client);
        if(AbstractBuddyConnection.bypassFlag)
            return conference;
        // Conference support is required first; protocols 30 and 70 are then excluded, and any
        // other code, including one isKnownProtocol rejects, returns true.
        if(!conference)
            return false;
        switch(client.getProtocol())
        {
        case 30:
        case 70:
            return false;
        }
        return true;
    }

    public static boolean usesProtocolGroupB(IClient client)
    {
        int protocol = client.getProtocol();
        // The same codes as group A plus 10.
        if(!AbstractBuddyConnection.bypassFlag)
            switch(protocol)
            {
            case 10:
            case 20:
            case 50:
            case 60:
                return true;
            default:
                return false;
            }
        return (protocol & 1) != 0;
    }

    public static boolean usesProtocolGroupC(IClient client)
    {
        int protocol = client.getProtocol();
        if(!AbstractBuddyConnection.bypassFlag)
            switch(protocol)
            {
            case 20:
            case 50:
            case 60:
                return true;
            default:
                return false;
            }
        return (protocol & 1) != 0;
    }

    public static boolean usesProtocolGroupD(IClient client)
    {
        int protocol = client.getProtocol();
        if(!AbstractBuddyConnection.bypassFlag)
            switch(protocol)
            {
            case 20:
            case 50:
            case 60:
                return true;
            default:
                return false;
            }
        return (protocol & 1) != 0;
    }

    public static boolean isFeatureEnabled(int protocol)
    {
        if(!AbstractBuddyConnection.bypassFlag)
            switch(protocol)
            {
            // Protocols 10 and 20 are enabled unless their environment name equals the constant at
            // index 21; for example, protocol 20 with getSecondaryEnvironmentName() returning that
            // constant gives false.
            case 10:
                return !getEnvironmentName().equals(encodedStrings[21]);

            case 20:
                return !getSecondaryEnvironmentName().equals(encodedStrings[21]);

            // Codes 30 to 70 and 99 are enabled regardless of the environment; every other code,
            // including 80, is not.
            case 30:
            case 40:
            case 50:
            case 60:
            case 70:
            case 99:
                return true;

            default:
                return false;
            }
        return (protocol & 1) != 0;
    }

    public static boolean isSpecialFeatureEnabled(int protocol)
    {
        if(!AbstractBuddyConnection.bypassFlag)
            switch(protocol)
            {
            // Only protocol 10 can be enabled here, through the same environment test
            // isFeatureEnabled applies to it.
            case 10:
                return !getEnvironmentName().equals(encodedStrings[21]);

            default:
                return false;
            }
        return (protocol & 1) != 0;
    }

    public static String getProtocolName(int i)
    {
        String s = null;
        // Codes 0 to 18, the same range mapProtocolCode takes as its first argument and returns,
        // pick constants in a non-sequential order; any other value, negatives included, falls to
        // index 4.
        switch(i)
        {
        case 0:
            s = encodedStrings[14];
            break;

        case 1:
            s = encodedStrings[13];
            break;

        case 2:
            s = encodedStrings[0];
            break;

        case 3:
            s = encodedStrings[1];
            break;

        case 4:
            s = encodedStrings[7];
            break;

        case 5:
            s = encodedStrings[2];
            break;

        case 6:
            s = encodedStrings[5];
            break;

        case 7:
            s = encodedStrings[16];
            break;

        case 8:
            s = encodedStrings[15];
            break;

        case 9:
            s = encodedStrings[6];
            break;

        case 10:
            s = encodedStrings[19];
            break;

        case 11:
            s = encodedStrings[18];
            break;

        case 12:
            s = encodedStrings[12];
            break;

        case 13:
            s = encodedStrings[9];
            break;

        case 14:
            s = encodedStrings[3];
            break;

        case 15:
            s = encodedStrings[11];
            break;

        case 16:
            s = encodedStrings[10];
            break;

        case 17:
            s = encodedStrings[8];
            break;

        case 18:
            s = encodedStrings[17];
            break;

        default:
            s = encodedStrings[4];
            break;
        }
        return s;
    }

    public static int mapProtocolCode(int i, int j)
    {
        // With bypassFlag clear, code i is translated according to protocol j, and any j not
        // listed for that i returns i unchanged. For example, i=5 gives 2 for j=10, 14 for j=20,
        // 50 or 60, and 5 otherwise; every result stays within 0 to 18, so it can be passed to
        // getProtocolName.
        if(!AbstractBuddyConnection.bypassFlag)
            switch(i)
            {
            // Codes 0 and 1, and any code above 18 or below 0 via the default branch, pass through
            // for every protocol.
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                switch(j)
                {
                case 40:
                    return 13;
                default:
                    return i;
                }

            case 3:
                switch(j)
                {
                case 50:
                    return 16;
                default:
                    return i;
                }

            case 4:
            case 6:
                switch(j)
                {
                case 10:
                case 20:
                case 50:
                case 60:
                    return 2;
                default:
                    return i;
                }

            case 5:
                switch(j)
                {
                case 10:
                    return 2;
                case 20:
                case 50:
                case 60:
                    return 14;
                default:
                    return i;
                }

            case 7:
                switch(j)
                {
                case 10:
                case 20:
                case 60:
                    return 2;
                case 50:
                    return 16;
                default:
                    return i;
                }

            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                switch(j)
                {
                case 10:
                case 20:
                case 30:
                case 50:
                case 60:
                    return 2;
                default:
                    return i;
                }

            case 14:
                switch(j)
                {
                case 10:
                    return 2;
                case 30:
                case 40:
                case 99:
                    return 7;
                default:
                    return i;
                }

            // Code 15 reverses the usual pattern: the listed protocols keep i, and every other
            // protocol maps it to 2.
            case 15:
                switch(j)
                {
                case 10:
                case 20:
                case 30:
                case 40:
                case 99:
                    return i;
                default:
                    return 2;
                }

            case 16:
                switch(j)
                {
                case 10:
                case 30:
                case 40:
                case 60:
                case 99:
                    return 2;
                default:
                    return i;
                }

            case 17:
                switch(j)
                {
                case 10:
                    return 2;
                case 30:
                case 40:
                    return 7;
                case 50:
                case 60:
                    return 14;
                default:
                    return i;
                }

            // Code 18 is the only one that can become 1, which happens for protocols 10, 30, 40,
            // 60 and 99.
            case 18:
                switch(j)
                {
                case 10:
                case 30:
                case 40:
                case 60:
                case 99:
                    return 1;
                default:
                    return i;
                }

            default:
                return i;
            }
        return i;
    }

    public static RichContent filterRichContent(int tokens[], RichContent content)
    {
        // Builds a new RichContent rather than editing the input; the switch below copies the
        // tokenizer's current state for each token kind whose number is not in the array.
        RichContent filtered = new RichContent();
        RichContentTokenizer tokenizer = new RichContentTokenizer(content);
        // The sort reorders the caller's array in place and is needed because binarySearch gives
        // meaningful results only on sorted input; a found token yields an index of zero or more.
        java.util.Arrays.sort(tokens);
        while(tokenizer.hasMoreTokens())
        {
            int token = tokenizer.nextToken();
            int j = Arrays.binarySearch(tokens, token);
            if(!AbstractBuddyConnection.bypassFlag)
            {
                // tokens listed in the array are dropped
                if(j >= 0)
                    continue;
                // j is reused to hold the token kind itself, so the switch selects on the kind
                // rather than on the search position.
                j = token;
            }
            switch(j)
            {
            // With bypassFlag clear, each case calls a single setter and breaks; token kinds with
            // no case, such as ones outside 101, 201 to 206 and 301 to 305, are silently dropped.
            case 302:
                filtered.setBackgroundColor(tokenizer.getBackgroundColor());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 201:
                filtered.setBold(tokenizer.isBold());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 301:
                filtered.setColor(tokenizer.getColor());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 303:
                filtered.setFont(tokenizer.getFont());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 304:
                filtered.setFontSize(tokenizer.getFontSize());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 202:
                filtered.setItalic(tokenizer.isItalic());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 203:
                filtered.setStrikeThrough(tokenizer.isStrikeThrough());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 204:
                filtered.setSubscript(tokenizer.isSubscript());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 205:
                filtered.setSuperscript(tokenizer.isSuperscript());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 101:
                // Kind 101 is the only case that adds text; every other case copies a formatting
                // attribute from the tokenizer's current state.
                filtered.append(tokenizer.getText());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 206:
                filtered.setUnderline(tokenizer.isUnderline());
                if(!AbstractBuddyConnection.bypassFlag)
                    break;
                // fall through

            case 305:
                filtered.setUrl(tokenizer.getUrl());
                break;
            }
            if(AbstractBuddyConnection.bypassFlag)
                break;
        }

        return filtered;
    }

    private static char[] prepareChars(String s)
    {
        // toCharArray returns a new array, so the in-place edits here and in decryptString touch
        // no caller data.
        char chars[] = s.toCharArray();
        if(chars.length == 0)
            return chars;
        int length;
        do
        {
            length = chars.length;
            // The do-while runs once for any non-empty input: arrays of length two or more come
            // back unchanged, and only a one-character array has its single character XORed with
            // 56.
            if(length >= 2)
                return chars;
        } while(length == 0);
        chars[0] = (char)(chars[0] ^ (char) 56);
        return chars;
    }

    private static String decryptString(char chars[])
    {
        // This early return is required because the do-while below reads chars[0] before testing
        // the length and would throw on an empty array.
        if(chars.length == 0)
            return "";
        int j = 0;
        do
        {
            // Each character is XORed in place with one of five key values chosen by its position
            // modulo 5, so the key pattern repeats every five characters.
            chars[j] = (char)(chars[j] ^ (char)(j % 5 != 0 ? ((char) (j % 5 != 1 ? ((char) (j % 5 != 2 ? ((char ) (j % 5 != 3 ? 56 : 19)) : 80)) : 60)) : 124));
            j++;
        } while(j < chars.length);

        // Interning means equal results share a single String instance from the JVM's string pool.
        return (new String(chars)).intern();
    }
}
