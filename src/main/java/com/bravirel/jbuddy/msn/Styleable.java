package com.bravirel.jbuddy.msn;

/**
 * Something written in one {@link TextStyle}.
 */
public interface Styleable {

    TextStyle getStyle();

    void setStyle(TextStyle style);
}
