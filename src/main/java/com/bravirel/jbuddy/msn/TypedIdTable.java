/*
 * Limits an IdTable to Slot entries. add passes Slot objects to the superclass and rejects
 * anything else with IllegalArgumentException, and getById casts the inherited find result back to
 * Slot.
 */
package com.bravirel.jbuddy.msn;

public class TypedIdTable extends com.bravirel.net2.IdTable {
    /**
     * Message for rejected entries, decoded once with masks cycling 122, 111, 6, 28, 40 by
     * character position.
     */
    private static final String INVALID_TYPE_MESSAGE;

    static {
        // Decodes the obfuscated constant.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 28;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        INVALID_TYPE_MESSAGE = new String(chars).intern();
    }

    public Slot getById(long id) {
        // The cast holds for entries stored through this class's add, because add admits only Slot
        // instances.
        return (Slot) find(id);
    }

    public void add(Object entry) {
        // A null entry fails the instanceof test and reaches the throw.
        if (entry instanceof Slot) {
            super.add(entry);
            // With MsnClient.branchFlag false, a Slot returns here once stored.
            if (!MsnClient.branchFlag) {
                return;
            }
        }
        throw new IllegalArgumentException(TypedIdTable.INVALID_TYPE_MESSAGE);
    }
}
