/*
 * Stand-in for the ad network SDK, which no registry here serves: it lets the SDK's ad code run.
 * No network and no real ads: a load fills after a short delay once ATSDK.init has run.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + "}";
    }
}
