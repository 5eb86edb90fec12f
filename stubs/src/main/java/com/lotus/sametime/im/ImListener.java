package com.lotus.sametime.im;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. Told of the texts of a conversation and of its end.
 */
public interface ImListener {

    void textReceived(ImEvent event);

    void imClosed(ImEvent event);
}
