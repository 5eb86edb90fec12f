package com.bravirel.jbuddy;

import com.bravirel.jbuddy.richcontent.RichContent;

/**
 * A message of a client or chat room: its type (0 and 2 are text), its text as
 * the protocol writes it, its rich content, and the key and name of the buddy
 * it comes from or goes to.
 */
public interface IMessage {

    int getType();

    String getMessage();

    RichContent getRichContent();

    String getBuddyKey();

    String getBuddyName();
}
