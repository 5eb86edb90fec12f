/*
 * Locked setting built either from a session and text value, passing 0 and the session's length to
 * the parent, or from an existing handler; toString puts a fixed tag before the value.
 */
package com.bravirel.archive;

public class TaggedElement extends LockedSetting {

    public TaggedElement(Session session, String value) {
        super(session, value, 0, session.getLength(), 3);
    }

    TaggedElement(Session session, BaseRecordProperty handler) {
        super(session, handler);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(tag);
        buffer.append(getValue());
        buffer.append( "" );
        return buffer.toString();
    }

    private final static String tag = "".intern();

}
