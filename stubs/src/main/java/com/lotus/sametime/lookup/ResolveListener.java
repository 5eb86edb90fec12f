package com.lotus.sametime.lookup;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. Told of the users a name was resolved to.
 */
public interface ResolveListener {

    void resolved(ResolveEvent event);

    void resolveConflict(ResolveEvent event);

    void resolveFailed(ResolveEvent event);
}
