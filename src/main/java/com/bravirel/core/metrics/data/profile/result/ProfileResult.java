package com.bravirel.core.metrics.data.profile.result;

import java.util.ArrayList;
import java.util.List;

/** The differences found between two profiles, one attribute a container. */
public class ProfileResult {
    private final List attributes = new ArrayList();

    /** @return the {@link com.bravirel.core.metrics.data.profile.model.ProfileAttribute}s */
    public List getAttributes() {
        return attributes;
    }

    public String toString() {
        return attributes.toString();
    }
}
