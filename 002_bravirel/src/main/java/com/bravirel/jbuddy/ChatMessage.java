package com.bravirel.jbuddy;

import com.bravirel.jbuddy.richcontent.ContentParser;
import com.bravirel.jbuddy.richcontent.RichContent;
import com.bravirel.jbuddy.richcontent.RichContentWriter;

/**
 * A message of a client, or of a chat room when it has an owner.
 */
public class ChatMessage implements IMessage {
    private final IClient client;
    private final int type;
    private final String recipient;
    private final RichContent richContent;
    private final String message;
    private String owner;

    private ChatMessage(IClient client, int type, String recipient, RichContent richContent, String message) {
        this.client = client;
        this.type = type;
        this.recipient = recipient;
        this.richContent = richContent;
        this.message = message;
    }

    /** A message of no client yet, with empty content, that a subclass fills. */
    protected ChatMessage() {
        this(null, 0, null, new RichContent(), "");
    }

    public static ChatMessage create(IClient client, int type, String to, RichContent content) {
        return new ChatMessage(client, type, to, content, content.toString());
    }

    public static ChatMessage create(IClient client, int type, String to, String text) {
        return new ChatMessage(client, type, to, new RichContent().append(text), text);
    }

    /** Sets the name under which the message is sent in a chat room. */
    public void setOwner(String owner) {
        this.owner = owner;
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

    /** Writes the message's content through the writer. */
    public void writeTo(RichContentWriter writer) {
        writer.render(richContent);
    }

    /** Parses the message's text with the parser into its content. */
    public void parseEntry(ContentParser parser) throws Exception {
        parser.parseStringInto(richContent, message);
    }
}
