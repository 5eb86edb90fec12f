/*
 * Gives every SessionListener callback an empty body, so a subclass overrides only the channel
 * events it handles.
 */
package com.bravirel.c.c.b.events;

import com.bravirel.session.Channel;

import java.io.IOException;

/**
 * Empty implementation of {@link SessionListener}; subclasses override only the callbacks they need.
 */

public class EventAdapter implements SessionListener {

  /**
   * Static, so one value is shared by all users; ClientEvent.toString reads it.
   */
  public static int traceLevel;


public void onComplete(final Channel channel) {

  return;

}


public void onError(final Channel channel,
                    final IOException error) {

  return;

}


public void onPause(final Channel channel) {

  return;

}


public void onResume(final Channel channel) {

  return;

}


public void onStart(final Channel channel) {

  return;

}


public void onStop(final Channel channel) {

  return;

}

}
