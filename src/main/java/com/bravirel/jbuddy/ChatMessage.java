package com.bravirel.jbuddy;

import com.bravirel.jbuddy.richcontent.ContentParser;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentWriter;

/**
 * A message of a client, or of a chat room when it has an owner: its text as
 * the protocol writes it and its rich content, kept in step by a parser or a
 * writer of the protocol's format.
 */
public class ChatMessage implements IMessage {
    private IClient client;
    private int type;
    private String key;
    private String name;
    private String owner;
    private String message;
    private RichContent richContent;

    public ChatMessage() {
    }

    /**
     * @param key the buddy the message goes to or comes from
     * @param name the name shown for that buddy
     */
    private ChatMessage(IClient client, int type, String key, String name, String message, RichContent richContent) {
        this.client = client;
        this.type = type;
        this.key = key;
        this.name = name;
        this.message = message;
        this.richContent = richContent;
    }

    public static ChatMessage create(IClient client, int type, String to, RichContent content) {
        return new ChatMessage(client, type, to, to, content.toString(), content);
    }

    public static ChatMessage create(IClient client, int type, String to, String text) {
        return create(client, type, to, to, text);
    }

    public static ChatMessage create(IClient client, int type, String key, String name, String text) {
        return new ChatMessage(client, type, key, name, text, new RichContent().append(text));
    }

    /** Sets the name under which the message is sent in a chat room. */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRichContent(RichContent richContent) {
        this.richContent = richContent;
    }

    /** Reads the text into the rich content with the parser of its format. */
    public void parseEntry(ContentParser parser) throws Exception {
        richContent = parser.parseString(message);
    }

    /** Writes the rich content as the text with the writer of a format. */
    public void writeTo(RichContentWriter writer) {
        message = writer.render(richContent);
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public RichContent getRichContent() {
        return richContent;
    }

    public String getBuddyKey() {
        return key;
    }

    public String getBuddyName() {
        return name;
    }
}
