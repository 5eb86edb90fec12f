package com.bravirel.proto.msn.activity;

/**
 * Told of the commands the peer of an activity sends.
 */
public interface TextListener {

    void textReceived(String text);
}
