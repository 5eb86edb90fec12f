package com.lotus.sametime.im;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. Told of each conversation another user opens.
 */
public interface ImServiceListener {

    void imReceived(ImEvent event);
}
