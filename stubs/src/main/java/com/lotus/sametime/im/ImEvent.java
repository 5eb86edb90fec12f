package com.lotus.sametime.im;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. A conversation, and the text received in it if any.
 */
public class ImEvent {

    private final Im im;
    private final String text;

    public ImEvent(Im im, String text) {
        this.im = im;
        this.text = text;
    }

    public Im getIm() {
        return im;
    }

    public String getText() {
        return text;
    }
}
