package com.bravirel.archive;

import com.bravirel.io.Config;

/**
 * Something that opens sockets with the given options.
 */
public class Transport {
    private Config options;

    public Config getOptions() {
        return options;
    }

    public void setOptions(Config options) {
        this.options = options;
    }
}
