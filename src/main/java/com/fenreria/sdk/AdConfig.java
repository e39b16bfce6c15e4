package com.fenreria.sdk;

/**
 * Caching of one ad placement: how many ads to preload, how often (in seconds) to check the cache,
 * and how many cached ads a load needs; with none needed a load may go to the server with an empty
 * cache. The defaults preload nothing.
 */
public class AdConfig {
    private final int preloadCount;
    private final int checkInterval;
    private final int minCachedAds;

    public AdConfig() {
        this(0, 0, 0);
    }

    /**
     * No range checks are made, so values are stored as given.
     */
    public AdConfig(int preloadCount, int checkInterval, int minCachedAds) {
        this.preloadCount = preloadCount;
        this.checkInterval = checkInterval;
        this.minCachedAds = minCachedAds;
    }

    /**
     * Any nonzero minCachedAds, even a negative one, rules out an empty cache.
     */
    public boolean isAllowEmptyCache() {
        return minCachedAds == 0;
    }

    public int getCheckInterval() {
        return checkInterval;
    }

    public int getPreloadCount() {
        return preloadCount;
    }
}
