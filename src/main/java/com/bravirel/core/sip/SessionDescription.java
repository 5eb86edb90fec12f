package com.bravirel.core.sip;

/** What a session carries, as its offer and answer describe it: a body of a content type. */
public class SessionDescription {
    private final String contentType;
    private final String text;

    public SessionDescription(String contentType, String text) {
        this.contentType = contentType;
        this.text = text;
    }

    public String getContentType() {
        return contentType;
    }

    public String getText() {
        return text;
    }

    public boolean equals(Object o) {
        return o instanceof SessionDescription && contentType.equals(((SessionDescription) o).contentType)
                && text.equals(((SessionDescription) o).text);
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return contentType + " " + text;
    }
}
