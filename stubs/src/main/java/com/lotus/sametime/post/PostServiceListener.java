package com.lotus.sametime.post;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. Told of each post another user sends.
 */
public interface PostServiceListener {

    void posted(PostEvent event);
}
