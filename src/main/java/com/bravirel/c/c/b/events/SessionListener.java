package com.bravirel.c.c.b.events;

import com.bravirel.session.Channel;

import java.io.IOException;

/**
 * Told of the life of a channel: started, paused, resumed, stopped, completed or failed.
 */
public interface SessionListener {

    void onStart(Channel channel);

    void onPause(Channel channel);

    void onResume(Channel channel);

    void onStop(Channel channel);

    void onComplete(Channel channel);

    void onError(Channel channel, IOException error);
}
