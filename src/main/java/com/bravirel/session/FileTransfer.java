/*
 * Gives a Channel a file's description. A FileInfo held in the info field supplies the file's name
 * and length and also serves as the channel's Responder, while subclasses supply the timestamp.
 * The static initializer builds one Guid when the class loads, and getFactory hands that same
 * instance to every transfer.
 */
package com.bravirel.session;

import com.bravirel.comm.protocol.session.model.FileInfo;
import com.bravirel.comm.protocol.session.model.Responder;
import com.bravirel.common.Guid;

import java.io.File;

public abstract class FileTransfer extends Channel {

    public static final int version = 2;
    /**
     * Starts with an empty FileInfo, so the getters have an object to read before setInfo replaces
     * it.
     */
    private FileInfo info = new FileInfo();

    public FileTransfer(final Session session) {
        super(session);
    }

    public String getFileName() {
        // Only the last path element is kept: a path of "/tmp/a.txt" gives "a.txt".
        return new File(this.getInfo().getPath()).getName();
    }

    public long getLength() {
        return this.getInfo().getLength();
    }

    public abstract long getTimestamp();

    protected int getType() {
        return 2;
    }

    protected Responder getResponder() {
        return this.info;
    }

    protected FileInfo getInfo() {
        return this.info;
    }

    protected void setInfo(final FileInfo info) {
        this.info = info;
    }

    protected Guid getFactory() {
        return FileTransfer.loader;
    }

    public static final Guid loader;
    private static final String factoryArgument;

    // decodes the factory argument
    static {
        char[] charArray;

        charArray = "".toCharArray();

        for (int n = 0; n < charArray.length; n++) {
            charArray[n] ^= (char) ((n % 5) != 0 ? ((n % 5) != 1 ? ((n % 5) != 2 ? ((n % 5) != 3 ? 57 : 92) : 32) : 44) : 96);
        }

        factoryArgument = new String(charArray).intern();
        // If the Guid constructor throws, the stack trace is printed and loader keeps
        // Guid.DEFAULT, so the class still loads.
        Guid esFactory = Guid.DEFAULT;
        try {
            esFactory = new Guid(FileTransfer.factoryArgument);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        loader = esFactory;
    }
}
