package com.bravirel.core.metrics.data.profile.model;

import java.util.ArrayList;
import java.util.List;

/** The containers of a profile, as they are loaded into a table. */
public class ProfileList {
    private final List attributes = new ArrayList();

    /** @return the {@link ProfileAttribute}s */
    public List getAttributes() {
        return attributes;
    }
}
