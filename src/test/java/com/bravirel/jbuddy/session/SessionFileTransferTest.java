/*
 * Tests this package's FileTransfer between two FileUser clients in three cases. The first resumes
 * an offer onto a file already partly in the inbox. The second withdraws an offer before it is
 * answered, using the chatroom package's AccFileTransfer. The third offers a file that does not
 * exist. Callbacks are recorded with the Events listener from the Sametime tests, which checks
 * their order and count.
 */
package com.bravirel.jbuddy.session;

import static org.junit.Assert.*;

import com.bravirel.jbuddy.chatroom.AccFileTransfer;
import com.bravirel.jbuddy.chatroom.AccFileTransferTest.FileUser;
import com.bravirel.jbuddy.sametime.ImControllerTest.Events;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The twin of the chatroom package's transfer, on the same client. */
public class SessionFileTransferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void h3TwinFileResumedOrWithdrawn() throws Exception {
        FileUser ivan = new FileUser("Ivan", true), judy = new FileUser("Judy", true);
        try {
            byte[] bytes = new byte[50000];
            new Random(5).nextBytes(bytes);
            File file = folder.newFile("song.bin");
            Files.write(file.toPath(), bytes);
            File inbox = folder.newFolder("inbox");
            // 1000 zero bytes already in the inbox give resume a partial file to continue.
            Files.write(new File(inbox, "song.bin").toPath(), new byte[1000]);

            FileTransfer sending = new FileTransfer(ivan, "Judy", file);
            Events sent = new Events();
            sending.addFileSessionListener(sent);
            sending.invite();
            // nextOffer yields the offer received by Judy, and it is cast to this package's
            // FileTransfer.
            FileTransfer offer = (FileTransfer) judy.nextOffer();
            offer.setSaveToDirectory(inbox);
            Events received = new Events();
            offer.addFileSessionListener(received);
            // resume is used instead of accept, so the existing 1000 bytes are taken as already
            // received.
            offer.resume();

            assertEquals("[connected, beginTransfer, endTransfer, lostConnection]", received.await(4));
            assertEquals("[accepted, connected, beginTransfer, endTransfer, lostConnection]", sent.await(5));
            // the part that was there is kept, the rest appended
            byte[] expected = bytes.clone();
            // Bytes 0 to 999 stay zero, as they were in the inbox, and bytes 1000 to 49999 come
            // from the sent file.
            Arrays.fill(expected, 0, 1000, (byte) 0);
            assertArrayEquals(expected, Files.readAllBytes(new File(inbox, "song.bin").toPath()));
            // Progress counts the whole 50000 bytes, including the part already there.
            assertEquals(bytes.length, offer.getCurrentFileProgress());

            AccFileTransfer withdrawn = new AccFileTransfer(ivan, "Judy", file);
            withdrawn.invite();
            Events told = new Events();
            judy.nextOffer().addFileSessionListener(told);
            // Ivan disconnects before Judy answers, so Judy's only callback is canceled.
            withdrawn.disconnect();
            assertEquals("[canceled]", told.await(1));
            try {
                // Offering a path that does not exist fails at invite with IOException.
                new FileTransfer(ivan, "Judy", new File(inbox, "none")).invite();
                fail("a file that is not there was offered");
            } catch (IOException refused) {
            }
        } finally {
            ivan.quit();
            judy.quit();
        }
    }
}
