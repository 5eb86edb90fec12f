package com.bravirel.net2;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept under their ids.
 */
public class IdTable {

    /** What an id table holds: an object that knows its id. */
    public interface Entry {
        long getId();
    }

    private final Map entries = new HashMap();

    /**
     * @throws ClassCastException when the object is no {@link Entry}
     */
    public synchronized void add(Object entry) {
        entries.put(new Long(((Entry) entry).getId()), entry);
    }

    /** @return the object of the id, or null */
    public synchronized Object find(long id) {
        return entries.get(new Long(id));
    }
}
