/*
 * An entry of the stored list that belongs to a Query group. It is either rebuilt from an existing
 * record or created new under the group's scope and root. Its enabled flag and title are kept as
 * tagged attributes, read and changed while holding the setting's lock.
 */
package com.bravirel.net;

import com.bravirel.archive.BaseRecordProperty;
import com.bravirel.archive.LockedSetting;
import com.bravirel.archive.TaggedBytes;

public class Session extends LockedSetting {
    private Query owner;
    
    /**
     * Rebuilds an entry from a record that already exists, so the scope and root come from that
     * record rather than from owner.
     */
    Session(Query owner, com.bravirel.archive.Session list, BaseRecordProperty record) {
        super(list, record);
        
        this.owner = owner;
    }
    
    Session(Query owner, com.bravirel.archive.Session list, String name) {
        // Places a new entry under the owner's scope and root, with a last argument of 0 where
        // Query passes 1.
        super(list, name, owner.getScope(), owner.getRoot(), 0);
        this.owner = owner;
    }
    
    public Query getOwner() {
        return owner;
    }
    
    public String toString() {
        return LABEL + this.getValue() + "";
    }
    
    public void setEnabled(boolean enabled) {
        synchronized (lock) {
            if (!enabled) {
                // The flag is only the presence of tag 102, which carries no value, so removing
                // the tag turns it off.
                getAttributes().remove(102);
            } else {
                getAttributes().put(new TaggedBytes(102));
            }
        }
    }
    
    public void setTitle(String title) {
        synchronized (lock) {
            // The title is stored as a string under tag 305, and getTitle reads it back as null
            // when the tag is absent.
            putString(305, title);
        }
    }
    
    public boolean isEnabled() {
        synchronized (lock) {
            return getAttributes().containsTag(102);
        }
    }
    
    public String getTitle() {
        synchronized (lock) {
            return getString(305, null);
        }
    }
    
    private static final String LABEL = decode("");

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        // XORs each char with one of five keys chosen by its position modulo 5, then interns the
        // result.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
