/*
 * Fixed set of four session states. The private constructor allows no others, so states compare by
 * identity with ==, as Session does.
 */
package com.bravirel.core.sip;

/** The state of a session's dialog. */
public class SessionState {
    public static final SessionState INITIAL = new SessionState("initial");
    /** offered, and not answered yet */
    public static final SessionState CALLING = new SessionState("calling");
    public static final SessionState ESTABLISHED = new SessionState("established");
    /**
     * Final: Session ignores any later state change.
     */
    public static final SessionState TERMINATED = new SessionState("terminated");

    private final String name;

    private SessionState(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
