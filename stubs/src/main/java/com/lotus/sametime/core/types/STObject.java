package com.lotus.sametime.core.types;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. A user of a community: the login id and the name shown for it.
 */
public class STObject {

    private final String id;
    private final String name;

    public STObject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return id;
    }
}
