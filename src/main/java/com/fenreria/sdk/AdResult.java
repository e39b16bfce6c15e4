package com.fenreria.sdk;

/**
 * A cached ad: its placement, its ad id and when it stops being usable.
 */
public class AdResult {
    private final String placementId;
    private final String adId;
    private final long expireAt;

    public AdResult(String placementId, String adId, long expireAt) {
        this.placementId = placementId;
        this.adId = adId;
        this.expireAt = expireAt;
    }

    public boolean matches(String placementId, String adId) {
        // Null arguments give false, but a null stored id throws NullPointerException.
        return this.placementId.equals(placementId) && this.adId.equals(adId);
    }

    public boolean isExpired() {
        // expireAt is in epoch milliseconds, and at exactly expireAt the ad still counts as
        // usable.
        return System.currentTimeMillis() > expireAt;
    }
}
