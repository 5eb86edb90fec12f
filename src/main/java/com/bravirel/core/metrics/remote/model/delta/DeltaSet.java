package com.bravirel.core.metrics.remote.model.delta;

import java.util.ArrayList;
import java.util.List;

/** The changes of one batch, in the order they are applied. */
public class DeltaSet {
    private final List entries = new ArrayList();

    /** @return the {@link DeltaEntry}s */
    public List getEntries() {
        return entries;
    }
}
