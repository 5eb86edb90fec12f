package com.bravirel.archive;

import java.io.File;
import java.io.IOException;

/**
 * A transfer that is resumed by sending its channel packet and whose data is
 * received with a {@link FileDownloader}.
 */
public class Transfer extends BaseTransfer {
    private static final String cancelMessage;

    private static final long CONNECT_TIMEOUT_MS = 120000;
    
    static {
        String errorMessage = "";
        
        char[] chars = errorMessage.toCharArray();
        
        for (int i = 0, len = chars.length; i < len; i++)
            switch (i % 5) {
            case 0:
                chars[i] ^= 0x1e;
                break;
            case 1:
                chars[i] ^= 0x0e;
                break;
            case 2:
                chars[i] ^= 0x50;
                break;
            case 3:
                chars[i] ^= 0x71;
                break;
            default:
                chars[i] ^= 0x1f;
            }
        errorMessage = (new String(chars)).intern();
        cancelMessage = errorMessage;
    }
    
    protected final Transfer self = this;

    private boolean cancelled;
    private boolean started;
    private RecordEntry token;
    private TransferRequest request;
    private TransferPacket channel;
    private FileDownloader downloader;
    private int id;
    
    private SendHandler sendHandler = new SendHandler(self);
    private ReceiveHandler recvHandler = new ReceiveHandler(self);

    private TransferStore store;

    private TransferListener listener = new TransferListener(self);

    /**
     * Creates a new <code>Transfer</code> that is resumed with the given
     * token.
     * 
     * @param source
     *            The client context that is being used.
     * @param token
     *            The token passed along when the transfer is resumed.
     */
    public Transfer(ClientContext source, int key, TransferRequest request, TransferPacket channel,
            RecordEntry token) {
        this(source, key, request, channel);
        this.token = token;
        this.started = true;
    }

    /**
     * Creates a new <code>Transfer</code> whose channel packet is handed to
     * the given store when resumed.
     * 
     * @param source
     *            The client context that is being used.
     * @param storage
     *            The store that receives the channel packet.
     */
    public Transfer(ClientContext source, int key, TransferRequest request, TransferPacket channel,
            TransferStore storage) {
        this(source, key, request, channel);
        this.store = storage;
        this.started = false;
    }

    private Transfer(final ClientContext source, final int key,
            final TransferRequest request, final TransferPacket channel) {
        super(source);
        this.id = key;
        this.request = request;
        this.channel = channel;
        this.downloader = new FileDownloader();
        downloader.setSettings(source.getSettings());
        downloader.setId(key);
        downloader.setHandler(new MessageHandler(self));
        register();
    }

    /**
     * Resumes this <code>Transfer</code> by sending its channel packet again.
     * 
     * @throws IOException
     *             If this transfer was already resumed or the packet could
     *             not be sent.
     */
    public void resume() throws IOException {
        if (cancelled)
            throw new IOException(cancelMessage);
        recvHandler.reset();
        pause();
        channel.setOffset(0);
        channel.setMode(0);
        request.setStatus(recvHandler.getPosition());
        if (started)
            service.resumeTransfer(id, channel, token.getKey());
        else
            store.submit(channel);
    }

    public void resumeFrom(final String filePath) throws IOException {
        if (cancelled)
            throw new IOException(cancelMessage);
        pause();
        channel.setOffset(0);
        channel.setMode(1);
        request.setLocalPath(filePath);
        request.setStatus(1);
        if (started)
            service.resumeTransferFrom(id, channel, token.getKey());
        else
            store.submit(channel);
    }

    public void cancel() {
        pause();
        recvHandler.stop();
        downloader.close();
    }

    public String getRemoteName() {
        return request.getRemoteName();
    }

    public File getLocalFile() {
        final String remotePath = request.getRemotePath();
        final String localPath = new File(remotePath).getName();
        return new File(getTargetDir(), localPath);
    }

    public String getRemotePath() {
        return request.getRemotePath();
    }

    public int getProgress() {
        return request.getProgress();
    }

    public int getTotal() {
        return downloader.getSize();
    }

    public File getTargetDir() {
        return downloader.getDirectory();
    }

    public int getId() {
        return id;
    }

    public boolean isComplete() {
        return downloader.isFinished();
    }

    public void update(final int size, final int step) {
        recvHandler.update(size, step);
    }

    public void setTargetDir(final File dir) {
        downloader.setDirectory(dir);
    }

    protected void finalize() throws Throwable {
        super.finalize();
        recvHandler.stop();
        downloader.close();
    }

    private void pause() {
        cancelled = true;
        unregister();
    }

    private void register() {
        connection.addHandler(sendHandler);
        service.addListener(listener);

        timer.schedule(new TimeoutTask(self),
            CONNECT_TIMEOUT_MS);
    }

    private void unregister() {
        connection.removeHandler(sendHandler);
        connection.getService().removeListener(listener);

        timer.cancel();
    }

    static boolean isStarted(final Transfer t) {
        return t.started;
    }

    static void pauseSelf(final Transfer t) {
        t.pause();
    }

    static int getIdOf(final Transfer t) {
        return t.id;
    }

    static FileDownloader getFileOf(final Transfer t) {
        return t.downloader;
    }

    static TransferPacket getChannelOf(final Transfer t) {
        return t.channel;
    }

    static boolean setCancelled(final Transfer t, final boolean status) {
        return t.cancelled = status;
    }

    static void unregisterSelf(final Transfer t) {
        t.unregister();
    }

    static TransferStore getListenerOf(final Transfer t) {
        return t.store;
    }

    static RecordEntry getTokenOf(final Transfer t) {
        return t.token;
    }

    static TransferRequest getRequestOf(final Transfer t) {
        return t.request;
    }
}
