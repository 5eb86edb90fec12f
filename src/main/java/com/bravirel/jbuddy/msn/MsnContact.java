/*
 * Holds one contact's login, domain, optional display name, status string and tags, plus a
 * timestamp the caller maintains. Both constructors start status at the same default constant.
 * Tags are kept in a synchronized set and exposed only as a read-only view.
 */
package com.bravirel.jbuddy.msn;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MsnContact {
    private String name;
    private String domain;
    private String login;
    private String status;
    private Set tags;
    private long lastUpdated;
    /**
     * Initial status set by both constructors; the static block below computes it once by XORing
     * each character with a mask that repeats every five positions.
     */
    private static final String DEFAULT_STATUS;

    static {
        // Decodes the obfuscated constant.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        DEFAULT_STATUS = new String(chars).intern();
    }

    public MsnContact(String login, String domain) {
        status = MsnContact.DEFAULT_STATUS;
        // The synchronized wrapper serialises single addTag and removeTag calls from different
        // threads, and adding a tag that is already present leaves the set unchanged.
        tags = Collections.synchronizedSet(new HashSet());
        this.login = login;
        this.domain = domain;
    }

    /**
     * Matches the two-argument constructor but also sets name, which the shorter form leaves null.
     */
    public MsnContact(String login, String domain, String name) {
        status = MsnContact.DEFAULT_STATUS;
        tags = Collections.synchronizedSet(new HashSet());
        this.login = login;
        this.domain = domain;
        this.name = name;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * No other method here changes lastUpdated; it holds only what callers store.
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Login is fixed at construction, since no setter exists.
     */
    public String getLogin() {
        return login;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * Returns a read-only view over the live set, so later addTag or removeTag calls are visible
     * through it, and attempts to modify the view throw UnsupportedOperationException.
     */
    public Set getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public void removeTag(String tag) {
        tags.remove(tag);
    }
}
