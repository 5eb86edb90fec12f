package com.bravirel.jbuddy;

import com.bravirel.jbuddy.richcontent.RichContent;

/**
 * A message of a client or chat room: its type (0 and 2 are text), its text as
 * the protocol writes it, and its rich content.
 */
public interface IMessage {

    int getType();

    String getMessage();

    RichContent getRichContent();
}
