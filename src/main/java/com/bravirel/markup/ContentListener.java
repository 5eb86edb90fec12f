package com.bravirel.markup;

/**
 * Told of the pieces of a text: plain tokens, and named values such as links.
 */
public abstract class ContentListener {

    public abstract void onToken(String token);

    public abstract void onTagAttribute(String name, String value);
}
