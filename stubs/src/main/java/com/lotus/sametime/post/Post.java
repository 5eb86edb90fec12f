package com.lotus.sametime.post;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. A message one user posts to several: its sender, its type and
 * its text.
 */

import com.lotus.sametime.core.types.STObject;

public class Post {

    private final STObject sender;
    private final int type;
    private final String message;

    public Post(STObject sender, int type, String message) {
        this.sender = sender;
        this.type = type;
        this.message = message;
    }

    public STObject getSender() {
        return sender;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
