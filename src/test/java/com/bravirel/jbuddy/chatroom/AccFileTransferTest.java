/*
 * Signs two users on through AccMessengerTest's Messenger and sends a directory holding a binary
 * file and a nested text file from one to the other. It checks the file session events each side
 * records, the bytes written, and that neither user keeps a pending transfer afterwards. FileUser
 * makes itself the error handler, so file invitations reach handleEvent and are queued for
 * nextOffer. The test then has a single-file FileTransfer declined, and checks that offering a
 * file that does not exist throws IOException. Both users quit in the finally block.
 */
package com.bravirel.jbuddy.chatroom;

import static org.junit.Assert.*;

import com.bravirel.jbuddy.IClient;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.filetransfer.AbstractFileSession;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.jbuddy.sametime.ImControllerTest.Events;
import com.bravirel.jbuddy.session.FileTransfer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccFileTransferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A signed-on user whose gateway keeps the files offered to it. */
    public static class FileUser extends AccMessengerTest.Messenger implements IGateway {
        /**
         * Filled by handleEvent and drained by nextOffer; the blocking queue lets nextOffer wait
         * for an offer that arrives later.
         */
        final BlockingQueue offers = new LinkedBlockingQueue();

        public FileUser(String name, boolean twin) throws IOException {
            super(name, twin);
            // Makes this user the IGateway that receives its client's events, so FILE_INVITATION
            // reaches handleEvent below.
            errorHandler = this;
        }

        public void handleEvent(IClient client, String event, Object data) {
            // Every other event is ignored; data is cast to FileSessionInvitationEvent only for
            // file invitations.
            if (FILE_INVITATION.equals(event))
                offers.add(((FileSessionInvitationEvent) data).getFileSession());
        }

        /**
         * Exceptions are dropped, so a failure shows up as a missing event or a failed assertion
         * instead.
         */
        public void handleException(Exception error) {
        }

        /**
         * Returns null after five seconds without an offer, so a missing invitation surfaces as a
         * NullPointerException in the caller.
         */
        public AbstractFileSession nextOffer() throws InterruptedException {
            return (AbstractFileSession) offers.poll(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void h3FileBetweenTwoUsers() throws Exception {
        FileUser gina = new FileUser("Gina", false), hugo = new FileUser("Hugo", false);
        try {
            // Builds photos/a.bin with 40000 random bytes from the fixed seed 8, so the content
            // repeats from run to run, and photos/sub/b.txt holding "hello".
            File dir = folder.newFolder("photos");
            byte[] bytes = new byte[40000];
            new Random(8).nextBytes(bytes);
            Files.write(new File(dir, "a.bin").toPath(), bytes);
            new File(dir, "sub").mkdir();
            Files.write(new File(dir, "sub/b.txt").toPath(), "hello".getBytes());

            // The whole directory is offered, and the receiver sees its name "photos" as the file
            // name.
            AccFileTransfer sending = new AccFileTransfer(gina, "Hugo", dir);
            Events sent = new Events();
            sending.addFileSessionListener(sent);
            sending.invite();
            AbstractFileSession offer = hugo.nextOffer();
            assertEquals("photos", offer.getFileName());
            File inbox = folder.newFolder("inbox");
            // The save directory is set before accept, so the files land under inbox/photos, as
            // the reads below expect.
            offer.setSaveToDirectory(inbox);
            Events received = new Events();
            offer.addFileSessionListener(received);
            offer.accept();

            // the SDK's off line after the last file is neither cancel nor reject: a lost connection
            String files = "beginTransfer, endTransfer, beginTransfer, endTransfer, lostConnection]";
            // Each count passed to await equals the number of names in its expected list: six for
            // the receiver, and seven for the sender, whose list starts with accepted.
            assertEquals("[connected, " + files, received.await(6));
            assertEquals("[accepted, connected, " + files, sent.await(7));
            // The lost-connection exception carries the SDK result as its message.
            assertEquals("ACC_S_OK", received.lost.getMessage());
            assertArrayEquals(bytes, Files.readAllBytes(new File(inbox, "photos/a.bin").toPath()));
            assertEquals("hello", new String(Files.readAllBytes(new File(inbox, "photos/sub/b.txt").toPath())));
            // Both users' pending transfers are empty once the transfer has ended.
            assertTrue(gina.pendingTransfers.isEmpty() && hugo.pendingTransfers.isEmpty());

            // A single file offered through the session package's FileTransfer.
            FileTransfer refused = new FileTransfer(gina, "Hugo", new File(dir, "a.bin"));
            Events answer = new Events();
            refused.addFileSessionListener(answer);
            refused.invite();
            // Declining with a reason gives the sender exactly one event, declined.
            hugo.nextOffer().decline("busy");
            assertEquals("[declined]", answer.await(1));
            try {
                // Offering a path that does not exist makes invite throw IOException.
                new AccFileTransfer(gina, "Hugo", new File(dir, "none")).invite();
                fail("a file that is not there was offered");
            } catch (IOException expected) {
            }
        } finally {
            // Quitting in finally signs both users off even when an assertion fails.
            gina.quit();
            hugo.quit();
        }
    }
}
