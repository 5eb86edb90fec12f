/*
 * Drives AbstractFileSession's progress polling through a subclass whose readCurrentFileProgress
 * returns a volatile field that the test sets. Polling starts once the session's listener is told
 * beginTransfer, copies the value read into getCurrentFileProgress at the poll interval set in the
 * constructor, and stops after lostConnection. lostConnection also reaches the added listener with
 * its exception. awaitProgress retries because the poller runs apart from the test thread.
 */
package com.bravirel.jbuddy.filetransfer;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.*;

public class FileSessionTest {

    /** A session whose transfer tells nothing of its progress. */
    static class Session extends AbstractFileSession {
        /**
         * Volatile because the test writes it and the poller reads it.
         */
        volatile long progress;

        Session() {
            super(null, "a.bin", 100, 1, false);
            setPollInterval(10);
        }

        protected long readCurrentFileProgress() {
            return progress;
        }
    }

    /**
     * Tries up to 500 times, 10 ms apart, so about five seconds, then asserts, so a timeout
     * reports the last value seen.
     */
    private static void awaitProgress(AbstractFileSession session, long expected) throws InterruptedException {
        for (int i = 0; i < 500 && session.getCurrentFileProgress() != expected; i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, session.getCurrentFileProgress());
    }

    @Test
    public void h7EventsAndPolling() throws Exception {
        Session session = new Session();
        final Exception[] lost = new Exception[1];
        session.addFileSessionListener(new IFileSessionListener() {
            public void accepted(FileSessionEvent e) { }
            public void declined(FileSessionEvent e) { }
            public void canceled(FileSessionEvent e) { }
            public void connected(FileSessionEvent e) { }
            public void couldNotConnect(FileSessionEvent e) { }
            public void beginTransfer(FileSessionEvent e) { }
            public void endTransfer(FileSessionEvent e) { }
            public void lostConnection(FileSessionEvent e) { lost[0] = e.getException(); }
        });

        session.progress = 42;
        // After a 50 ms pause the progress is still 0, showing that nothing is read before
        // beginTransfer.
        Thread.sleep(50);
        assertEquals("no polling before a file begins", 0, session.getCurrentFileProgress());
        // Telling the session's listener field beginTransfer starts the polling, as the value 42
        // then appears.
        session.listener.beginTransfer(new FileSessionEvent(session));
        awaitProgress(session, 42);
        session.progress = 70;
        awaitProgress(session, 70);

        session.progress = 80;
        FileSessionEvent event = new FileSessionEvent(session);
        event.setException(new IOException("reset"));
        // The event with its exception reaches the added listener, which stores the exception in
        // lost.
        session.listener.lostConnection(event);
        assertEquals("reset", lost[0].getMessage());
        // read a last time as the poller stops, then no more
        assertEquals(80, session.getCurrentFileProgress());
        // The later value 99 is never read: progress stays 80 after 100 ms.
        session.progress = 99;
        Thread.sleep(100);
        assertEquals(80, session.getCurrentFileProgress());
    }
}
