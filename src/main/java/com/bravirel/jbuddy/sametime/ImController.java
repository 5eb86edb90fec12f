package com.bravirel.jbuddy.sametime;

import com.bravirel.jbuddy.Buddy;
import com.bravirel.jbuddy.ChatMessage;
import com.bravirel.jbuddy.ClientConnection;
import com.bravirel.jbuddy.IBuddy;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.ISametimeClient;
import com.bravirel.jbuddy.filetransfer.FileSessionInvitationEvent;
import com.bravirel.markup.BlockingValue;
import com.bravirel.net2.Logger;
import com.lotus.sametime.core.Community;
import com.lotus.sametime.core.Session;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.filetransfer.FileTransferEvent;
import com.lotus.sametime.filetransfer.FileTransferServiceListener;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.post.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A client of protocol 60. It logs its user in to the community at a host and
 * port, hands what other users send to its gateway, resolves names in the
 * community's directory and ends conversations. Gateway events:
 * {@link #MESSAGE} (a conversation's text) and {@link #POST} (a post), each
 * with a {@link ChatMessage} from the sender; {@link #FILE_INVITATION} with a
 * {@link FileSessionInvitationEvent} whose session is a
 * {@link LocalSessionHandler}. A file is offered with a
 * {@link RemoteSessionHandler}.
 */
public class ImController extends ClientConnection implements ISametimeClient {

    public static final String MESSAGE = "message";
    public static final String POST = "post";
    public static final String FILE_INVITATION = "fileInvitation";

    /** opaque flag; never set */
    static int state;

    private final Logger logger = Logger.getLogger(ImController.class);
    /** the conversations other users opened */
    private final List ims = new ArrayList();
    private final Handler handler = new Handler();
    private Session session;

    public ImController(IGateway gateway, String name) {
        super(gateway, 60);
        this.name = name;
    }

    /** Logs the user in to the community at the host and port, shown under the nick name if set. */
    public synchronized boolean connect(String host, int port) throws IOException {
        session = Community.get(host, port).login(name, nickName);
        session.addImServiceListener(new ImReceiveListener(this));
        session.addPostServiceListener(new PostListener(this, null));
        session.addFileTransferServiceListener(handler);
        super.connect(host, port);
        handleStateChange(true);
        return true;
    }

    protected synchronized void disconnectSession(boolean remote) {
        if (session != null) {
            session.logout();
        }
        super.disconnectSession(remote);
    }

    /** Closes the conversations the user named opened. */
    public void endConversation(String name) {
        Im[] open;
        synchronized (ims) {
            open = (Im[]) ims.toArray(new Im[ims.size()]);
        }
        for (int i = 0; i < open.length; i++) {
            if (open[i].getPartner().getId().equalsIgnoreCase(name)) {
                open[i].close();
            }
        }
    }

    /** @return the users of the directory with the name as id or shown name; none when there is none */
    public IBuddy[] resolveBuddies(String name) throws IOException {
        BlockingValue result = new BlockingValue();
        session.resolve(name, new ResolveHandler(this, result));
        Object found = result.get();
        if (found instanceof IOException) {
            throw (IOException) found;
        }
        STObject[] users = (STObject[]) found;
        IBuddy[] buddies = new IBuddy[users.length];
        for (int i = 0; i < users.length; i++) {
            Buddy buddy = new Buddy(this, users[i].getId());
            buddy.setDisplayName(users[i].getName());
            buddies[i] = buddy;
        }
        return buddies;
    }

    Session getSession() {
        return session;
    }

    // accessors used by the toolkit's listeners.
    static Logger getLogger(ImController controller) {
        return controller.logger;
    }

    static void addIm(ImController controller, Im im) {
        synchronized (controller.ims) {
            controller.ims.add(im);
        }
    }

    static ImListener getImListener(ImController controller) {
        return controller.handler;
    }

    static Handler getPostHandler(ImController controller) {
        return controller.handler;
    }

    /** Hands on what other users send: texts, posts and file offers. */
    class Handler implements ImListener, FileTransferServiceListener {

        public void textReceived(ImEvent event) {
            deliver(MESSAGE, event.getIm().getPartner(), event.getText());
        }

        public void imClosed(ImEvent event) {
            synchronized (ims) {
                ims.remove(event.getIm());
            }
        }

        void handle(Post post) {
            deliver(POST, post.getSender(), post.getMessage());
        }

        private void deliver(String event, STObject from, String text) {
            fireEvent(event, ChatMessage.create(ImController.this, 0, from.getId(), from.getName(), text));
        }

        public void fileTransferReceived(FileTransferEvent event) {
            LocalSessionHandler offered = new LocalSessionHandler(ImController.this, event.getFileTransfer());
            fireEvent(FILE_INVITATION, new FileSessionInvitationEvent(ImController.this, offered));
        }
    }
}
