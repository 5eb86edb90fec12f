package com.aol.acc;

/**
 * Stand-in for the ACC SDK's events of a session, written for this project because the SDK can't be
 * had. They reach the listener on the session's thread while it pumps them; a listener takes those
 * it needs.
 */
public interface AccEvents {

    /** A chat room or file transfer was proposed, came on line or went off line. */
    default void onSecondarySessionStateChange(AccSession session, AccSecondarySession secondary,
            AccSecondarySessionState state, AccResult result) throws AccException {
    }

    default void onParticipantJoined(AccSession session, AccImSession imSession, AccParticipant participant)
            throws AccException {
    }

    default void onParticipantLeft(AccSession session, AccImSession imSession, AccParticipant participant,
            AccResult result) throws AccException {
    }

    /** An invitation to a chat room failed or was declined. */
    default void onInviteResult(AccSession session, AccImSession imSession, String userName, AccResult result)
            throws AccException {
    }

    default void onImReceived(AccSession session, AccImSession imSession, AccParticipant sender, String text)
            throws AccException {
    }

    default void onFileXferStart(AccSession session, AccFileXferSession fileXferSession, AccFileXfer xfer)
            throws AccException {
    }

    default void onFileXferProgress(AccSession session, AccFileXferSession fileXferSession, AccFileXfer xfer)
            throws AccException {
    }

    default void onFileXferComplete(AccSession session, AccFileXferSession fileXferSession, AccFileXfer xfer,
            AccResult result) throws AccException {
    }
}
