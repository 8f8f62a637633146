/*
 * Carries the version of the guide being viewed and the list of other versions as plain mutable
 * state.
 */
package com.dalnovan.documentation.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BroadleafVersionSelector implements Serializable {

    protected Double currentVersion;
    /**
     * Starts empty rather than null, so callers can add to it directly.
     */
    protected List<Double> otherVersions = new ArrayList<Double>();

    public Double getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(Double currentVersion) {
        this.currentVersion = currentVersion;
    }

    public List<Double> getOtherVersions() {
        return otherVersions;
    }

    public void setOtherVersions(List<Double> otherVersions) {
        this.otherVersions = otherVersions;
    }
}
