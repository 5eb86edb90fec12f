package com.bravirel.net;

import com.bravirel.archive.BaseRecordProperty;

/**
 * A record sent in a batch, and what was asked for it (add, update or remove).
 */
public class Settings {
    private final int kind;
    private final BaseRecordProperty record;

    Settings(int kind, BaseRecordProperty record) {
        this.kind = kind;
        this.record = record;
    }

    public int getKind() {
        return kind;
    }

    public BaseRecordProperty getRecord() {
        return record;
    }
}
