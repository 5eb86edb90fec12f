/*
 * Wraps a core negotiation for one file and turns its callbacks into this package's listener
 * calls. The private constructor registers an inner Negotiation on the negotiation. Its replies
 * reach session listeners through reply(). When the data connection arrives, onConnected builds a
 * FileReceiver for an incoming offer or a FileSender for an outgoing one, then hooks the stream's
 * callbacks to fire TransferEvents and connects it. The data stream and both listener lists are
 * shared between caller threads and callback threads, and they are guarded by the instance
 * monitor; listener lists are copied before iterating, so listeners run without the lock held.
 */
package com.bravirel.metrics;

import com.bravirel.client.metrics.events.SessionAdapter;
import com.bravirel.client.metrics.events.TransferEventListener;
import com.bravirel.core.net.FileReceiver;
import com.bravirel.core.net.FileSender;
import com.bravirel.core.net.FileStream;
import com.bravirel.net.NoOpListener;
import com.bravirel.net2.AttributedPropertyMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfer of one file with a peer: its offer, negotiated by a
 * {@link com.bravirel.core.net.TransferSession}, and the data connection that
 * carries the file once the peer accepts. Session listeners hear the peer's
 * replies, {@link #ACCEPTED}, {@link #DECLINED}, {@link #CANCELED} and
 * {@link #CONNECTED}, and a connection that failed; transfer listeners hear
 * the file begin and end and the connection get lost.
 */
public class TransferSession
{
    /**
     * Reason strings handed to onReply; CONNECTED is sent by this class itself once the data
     * stream has been built, not by the peer.
     */
    public static final String ACCEPTED = "accepted", DECLINED = "declined", CANCELED = "canceled", CONNECTED = "connected";

    /**
     * Every query and command of this class delegates to this negotiation.
     */
    private final com.bravirel.core.net.TransferSession negotiation;
    private final boolean incoming;
    private final TransferPeer peer;
    /**
     * Raw lists of SessionAdapter and TransferEventListener objects, read and written only under
     * this instance's monitor.
     */
    private final List sessionListeners = new ArrayList();
    private final List transferListeners = new ArrayList();
    /**
     * For an outgoing offer, the file that is sent; for an incoming one, only its parent directory
     * is used, as the receiver's save directory. It is read in onConnected, so it must be set
     * before the connection arrives.
     */
    private File file;
    /**
     * Null until onConnected publishes a stream; isConnected, getProgress and onDisconnected read
     * it under the instance lock.
     */
    private FileStream data;

    /** The offer of a file to the peer the negotiation is with. */
    public TransferSession(com.bravirel.core.net.TransferSession negotiation, File file)
    {
        this(negotiation, false);
        this.file = file;
    }

    /** The offer the peer makes; the file is saved where {@link #setFile} says. */
    public TransferSession(com.bravirel.core.net.TransferSession negotiation)
    {
        this(negotiation, true);
        // The default is the offered name resolved against the working directory, so without
        // setFile an offered "a.txt" is saved in the working directory.
        this.file = new File(negotiation.getFileName());
    }

    private TransferSession(com.bravirel.core.net.TransferSession negotiation, boolean incoming)
    {
        this.negotiation = negotiation;
        this.incoming = incoming;
        // The peer is the other side of the offer: the sender for an incoming offer, the recipient
        // for one this side makes.
        this.peer = new TransferPeer(incoming ? negotiation.getSender() : negotiation.getRecipient());
        negotiation.addListener(new Negotiation());
    }

    public String getFileName()
    {
        return negotiation.getFileName();
    }

    public long getFileSize()
    {
        return negotiation.getFileSize();
    }

    public boolean isIncoming()
    {
        return incoming;
    }

    public synchronized boolean isConnected()
    {
        // False both before a stream exists and once the stream reports itself unconnected.
        return data != null && data.isConnected();
    }

    /** @return the bytes of the file transferred so far */
    public synchronized long getProgress()
    {
        // Reports 0 until the data connection exists.
        return data == null ? 0 : data.getCurrentFileProgress();
    }

    public TransferPeer getPeer()
    {
        return peer;
    }

    /** Sets where an offered file is saved. */
    public void setFile(File file)
    {
        // Not synchronized; it takes effect only if called before onConnected reads the field.
        this.file = file;
    }

    public void setPortRange(int lowPort, int highPort)
    {
        negotiation.setPortRange(lowPort, highPort);
    }

    public synchronized void addSessionListener(SessionAdapter listener)
    {
        sessionListeners.add(listener);
    }

    public synchronized void addTransferListener(TransferEventListener listener)
    {
        transferListeners.add(listener);
    }

    public void invite() throws Exception
    {
        negotiation.invite();
    }

    public void accept() throws IOException
    {
        negotiation.accept();
    }

    /** Withdraws or declines the offer, or ends the transfer. */
    public void cancel() throws IOException
    {
        // Only an incoming offer with no connection yet is declined. An outgoing offer, or an
        // incoming one that is already connected, is canceled instead.
        if (incoming && negotiation.getConnection() == null)
        {
            negotiation.decline();
        }
        else
        {
            negotiation.cancel();
        }
    }

    /**
     * Copies the list under the lock, so a listener added during dispatch cannot disturb the
     * iteration, and the callbacks run unlocked.
     */
    private Object[] listeners(List list)
    {
        synchronized (this)
        {
            return list.toArray();
        }
    }

    private void reply(String reason)
    {
        Object[] all = listeners(sessionListeners);
        for (int i = 0; i < all.length; i++)
        {
            ((SessionAdapter)all[i]).onReply(peer, getFileName(), reason);
        }
    }

    private void fire(int kind, AttributedPropertyMap data)
    {
        // The event carries the map's EXCEPTION entry, cast to Exception, so a LOST event can tell
        // why the connection went.
        TransferEvent event = new TransferEvent(kind, (Exception)data.get(com.bravirel.core.net.TransferSession.EXCEPTION));
        Object[] all = listeners(transferListeners);
        for (int i = 0; i < all.length; i++)
        {
            ((TransferEventListener)all[i]).onEvent(event, peer);
        }
    }

    /** What the negotiation tells: the replies, and the connection the file goes on. */
    private class Negotiation extends com.bravirel.core.net.SessionAdapter
    {
        public void onAccepted(AttributedPropertyMap event)
        {
            reply(ACCEPTED);
        }

        public void onDeclined(AttributedPropertyMap event)
        {
            reply(DECLINED);
        }

        public void onCanceled(AttributedPropertyMap event)
        {
            reply(CANCELED);
        }

        /**
         * Chooses the stream by direction, publishes it, tells session listeners CONNECTED, then
         * connects it over the negotiation's connection.
         */
        public void onConnected(AttributedPropertyMap event)
        {
            FileStream stream;
            if (incoming)
            {
                FileReceiver receiver = new FileReceiver(negotiation.getEndpoint());
                // The receiver is given only a directory, so only the parent of the chosen file
                // matters here.
                receiver.setDirectory(file.getAbsoluteFile().getParentFile());
                stream = receiver;
            }
            else
            {
                stream = new FileSender(negotiation.getEndpoint(), file);
            }
            // Maps the stream's callbacks to transfer events: opened to STARTED, closed to ENDED,
            // changed to LOST.
            stream.addListener(new NoOpListener() {
                public void onOpened(AttributedPropertyMap data)
                {
                    fire(TransferEvent.STARTED, data);
                }

                public void onClosed(AttributedPropertyMap data)
                {
                    fire(TransferEvent.ENDED, data);
                }

                public void onChanged(AttributedPropertyMap data)
                {
                    fire(TransferEvent.LOST, data);
                }
            });
            // The stream is published before connect, so isConnected, getProgress and
            // onDisconnected can already see it while the connect runs.
            synchronized (TransferSession.this)
            {
                data = stream;
            }
            // CONNECTED is reported before connecting, so listeners can get onError right after it
            // if connect fails.
            reply(CONNECTED);
            try
            {
                // An IOException here goes to session listeners as onError instead of propagating
                // into the negotiation.
                stream.connect(negotiation.getConnection());
            }
            catch (IOException e)
            {
                onConnectFailed(e);
            }
        }

        /**
         * A failure the negotiation reports; its exception is read from the event map.
         */
        public void onConnectFailed(AttributedPropertyMap event)
        {
            onConnectFailed((Exception)event.get(com.bravirel.core.net.TransferSession.EXCEPTION));
        }

        /**
         * Shared by both failure paths: the negotiation's own report and a failed stream connect.
         */
        private void onConnectFailed(Exception e)
        {
            Object[] all = listeners(sessionListeners);
            for (int i = 0; i < all.length; i++)
            {
                ((SessionAdapter)all[i]).onError(peer, e);
            }
        }

        public void onDisconnected(AttributedPropertyMap event)
        {
            FileStream stream;
            synchronized (TransferSession.this)
            {
                stream = data;
            }
            // The negotiation may disconnect before onConnected built a stream; in that case there
            // is nothing to close.
            if (stream != null)
            {
                stream.disconnect();
            }
        }
    }
}
