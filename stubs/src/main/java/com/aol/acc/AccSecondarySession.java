package com.aol.acc;

/**
 * Stand-in for the ACC SDK's secondary session, a chat room or a file transfer of a signed-on user,
 * written for this project because the SDK can't be had. Its state is the service's, guarded by
 * {@link AccSession#users}.
 */
public abstract class AccSecondarySession {
    final AccSession owner;
    private final String remoteUserName;
    AccSecondarySessionState state;

    AccSecondarySession(AccSession owner, String remoteUserName) {
        this.owner = owner;
        this.remoteUserName = remoteUserName;
        owner.secondary.add(this);
    }

    /** @return the user who proposed the session, or to whom it was proposed */
    public String getRemoteUserName() throws AccException {
        return remoteUserName;
    }

    /** Accepts the proposal. */
    public abstract void accept() throws AccException;

    /** Declines the proposal. */
    public abstract void reject() throws AccException;

    /** Leaves the session; the others are told. */
    public abstract void end() throws AccException;

    /** Enters the state and tells this side's listener. */
    void change(AccSecondarySessionState state, AccResult result) {
        enter(state);
        owner.post(AccSession.STATE, this, state, result);
    }

    void enter(AccSecondarySessionState state) {
        this.state = state;
        if (state == AccSecondarySessionState.Offline) {
            owner.secondary.remove(this);
        }
    }

    /** Refuses a call off the owner's thread, or in another state than the one given. */
    void check(AccSecondarySessionState expected) throws AccException {
        owner.check();
        if (state != expected) {
            throw new AccException(AccResult.ACC_E_FAIL);
        }
    }
}
