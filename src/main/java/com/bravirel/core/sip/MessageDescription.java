/*
 * Fixed delivery stages of a message. The private constructor allows only these three, so stages
 * can be compared by identity.
 */
package com.bravirel.core.sip;

/** How far the delivery of a message got. */
public class MessageDescription {
    /**
     * Each MessageRequest starts with this value.
     */
    public static final MessageDescription PENDING = new MessageDescription("pending");
    public static final MessageDescription DELIVERED = new MessageDescription("delivered");
    public static final MessageDescription FAILED = new MessageDescription("failed");

    private final String name;

    private MessageDescription(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
