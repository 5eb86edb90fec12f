package com.bravirel.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
    private volatile long count;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public int read() throws IOException {
        int value = this.in.read();
        if (!Config.flag && value > -1) {
            ++this.count;
        }
        return !Config.flag ? value : value;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = this.in.read(b, off, len);
        if (!Config.flag && count > -1) {
            this.count += (long) count;
        }
        return !Config.flag ? count : count;
    }
}
