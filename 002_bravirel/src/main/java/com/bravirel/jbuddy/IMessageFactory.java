package com.bravirel.jbuddy;

import com.bravirel.jbuddy.conference.IConference;
import com.bravirel.jbuddy.richcontent.RichContent;

/**
 * The <code>IMessageFactory</code> class is used to create instances of the
 * <code>IMessage</code> object.
 * 
 * @see IMessage
 * @see IClient
 */
public final class IMessageFactory {

    private static final String[] strings = {
        decodeString("".toCharArray()),
        decodeString("".toCharArray())
    };

    public IMessageFactory() throws InstantiationException {
        throw new InstantiationException(strings[1]);
    }

    /**
     * Factory method to return an IMessage object from the given parameters
     * which includes recipient(s).
     * 
     * @param messageType the message type
     * @param client (required)
     * @param recipient (required)
     * @param content the message content
     * @return a newly created IMessage object, or null
     * @throws java.lang.Exception if the message cannot be created
     */
    public static IMessage factory(int messageType, IClient client, String recipient, RichContent content) throws Exception {
        if (!isSupportedType(messageType)) return null;
        if (client == null || recipient == null) return null;
        return MessageImpl.create(client, messageType, recipient, content);
    }

    /**
     * Factory method to return an IMessage object from the given parameters
     * which includes recipient(s).
     * 
     * @param messageType the message type
     * @param client (required)
     * @param recipient (required)
     * @param message the message text
     * @return a newly created IMessage object, or null
     * @throws java.lang.Exception if the message cannot be created
     */
    public static IMessage factory(int messageType, IClient client, String recipient, String message) throws Exception {
        if (!isSupportedType(messageType)) return null;
        if (client == null || recipient == null) return null;
        return MessageImpl.create(client, messageType, recipient, message);
    }

    /**
     * Factory method to return an IMessage object from the given parameters.
     * The <i>owner</i> of the created message will be conference.getClientName()
     * after creation by the factory.
     * 
     * @param messageType the message type
     * @param conference (required)
     * @param content the message content
     * @return a newly created IMessage object, or null
     * @throws java.lang.Exception if the message cannot be created
     */
    public static IMessage factory(int messageType, IConference conference, RichContent content) throws Exception {
        if (!isSupportedType(messageType)) return null;
        if (!AbstractBuddyConnection.bypassFlag && conference == null) return null;
        MessageImpl mi = MessageImpl.create(conference.getClient(), messageType, strings[0], content);
        mi.setOwner(conference.getClientName());
        return mi;
    }

    /**
     * Factory method to return an IMessage object from the given parameters.
     * The <i>owner</i> of the created message will be conference.getClientName()
     * after creation by the factory.
     * 
     * @param messageType the message type
     * @param conference (required)
     * @param message the message text
     * @return a newly created IMessage object, or null
     * @throws java.lang.Exception if the message cannot be created
     */
    public static IMessage factory(int messageType, IConference conference, String message) throws Exception {
        if (!isSupportedType(messageType)) return null;
        if (!AbstractBuddyConnection.bypassFlag && conference == null) return null;
        MessageImpl mi = MessageImpl.create(conference.getClient(), messageType, strings[0], message);
        mi.setOwner(conference.getClientName());
        return mi;
    }

    private static boolean isSupportedType(int messageType) {
        int type = messageType;
        if (!AbstractBuddyConnection.bypassFlag) {
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                case 10:
                case 11:
                case 98:
                case 99:
                    return true;
                default:
                    type = 0;
                    break;
            }
        }
        return (type & 0x1) != 0;
    }

    private static String decodeString(char[] data) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 1; break;
                case 1: key = 55; break;
                case 2: key = 1; break;
                case 3: key = 110; break;
                default: key = 25; break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        } while (i < data.length);
        return new String(data).intern();
    }

}
