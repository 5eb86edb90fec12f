package com.lotus.sametime.post;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. The post an event is of.
 */
public class PostEvent {

    private final Post post;

    public PostEvent(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
