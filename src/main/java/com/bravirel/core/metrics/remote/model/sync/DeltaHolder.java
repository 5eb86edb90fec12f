package com.bravirel.core.metrics.remote.model.sync;

import com.bravirel.core.metrics.remote.model.delta.DeltaSet;

/** A batch received for synchronizing counts; it may carry no changes. */
public class DeltaHolder {
    private final DeltaSet deltaSet;

    public DeltaHolder(DeltaSet deltaSet) {
        this.deltaSet = deltaSet;
    }

    public DeltaSet getDeltaSet() {
        return deltaSet;
    }
}
