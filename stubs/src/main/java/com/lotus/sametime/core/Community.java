package com.lotus.sametime.core;

/*
 * Stand-in: the server of the network of ImController, which can't be
 * had. A community lives in process, one for each host and port asked for; its
 * users log in to it, it keeps a directory of every user that logged in, finds
 * names in it, and hands instant messages, file offers and posts from one
 * user's session to another's.
 */

import com.lotus.sametime.core.types.STObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Community {

    private static final Map communities = new HashMap();

    /** the sessions of the users logged in, by their ids in lower case */
    private final Map sessions = new HashMap();
    /** every user that logged in */
    private final List directory = new ArrayList();

    /** @return the community served at the host and port, started at the first call */
    public static synchronized Community get(String host, int port) {
        String key = host.toLowerCase() + ":" + port;
        Community community = (Community) communities.get(key);
        if (community == null) {
            communities.put(key, community = new Community());
        }
        return community;
    }

    /**
     * Logs a user in and enters it in the directory.
     * @param name the name shown for the user; its id when empty
     */
    public synchronized Session login(String id, String name) {
        STObject user = new STObject(id, name == null || name.length() == 0 ? id : name);
        for (Iterator it = directory.iterator(); it.hasNext();) {
            if (((STObject) it.next()).getId().equalsIgnoreCase(id)) {
                it.remove();
            }
        }
        directory.add(user);
        Session session = new Session(this, user);
        sessions.put(id.toLowerCase(), session);
        return session;
    }

    synchronized void logout(Session session) {
        String key = session.getUser().getId().toLowerCase();
        if (sessions.get(key) == session) {
            sessions.remove(key);
        }
    }

    /** @return the session of the user, or null when it is not logged in */
    synchronized Session find(STObject user) {
        return (Session) sessions.get(user.getId().toLowerCase());
    }

    /** @return the users whose id or shown name is the name, in any case */
    synchronized STObject[] lookup(String name) {
        List found = new ArrayList();
        for (Iterator it = directory.iterator(); it.hasNext();) {
            STObject user = (STObject) it.next();
            if (user.getId().equalsIgnoreCase(name) || user.getName().equalsIgnoreCase(name)) {
                found.add(user);
            }
        }
        return (STObject[]) found.toArray(new STObject[found.size()]);
    }
}
