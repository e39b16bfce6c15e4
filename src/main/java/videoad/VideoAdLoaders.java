/*
 * Creates one VideoAdLoader and one AdCache per placement id on first use and registers both, plus
 * the optional config, with that placement's VideoAdCacheManager. loadAd and cancelAd forward to
 * the placement's loader.
 */
package videoad;

import com.fenreria.sdk.AdConfig;

import java.util.HashMap;
import java.util.Map;

public class VideoAdLoaders {
    private final AdLoaderFactory adFactory;
    private final Map caches = new HashMap();
    private final Map loaders = new HashMap();
    private AdConfig config;

    public VideoAdLoaders(AdLoaderFactory adFactory, AdConfig config) {
        this.adFactory = adFactory;
        this.config = config;
    }

    public void cancelAd(String placementId, LoadCallback callback) {
        // A cancel for a placement not seen before still creates its loader and cache.
        VideoAdLoader loader = getLoader(placementId);
        loader.cancel(callback);
    }

    public void loadAd(String placementId, LoadCallback callback) {
        VideoAdLoader loader = getLoader(placementId);
        loader.loadAd(callback);
    }

    private synchronized AdCache getCache(String placementId) {
        AdCache cache = (AdCache) caches.get(placementId);
        if (cache == null) {
            cache = new AdCache();
            caches.put(placementId, cache);
            // The manager is a per-placement singleton, so a second VideoAdLoaders instance
            // replaces the cache and loader registered by the first.
            VideoAdCacheManager.getInstance(placementId).setCache(cache);
        }
        return cache;
    }

    private synchronized VideoAdLoader getLoader(String placementId) {
        VideoAdLoader loader = (VideoAdLoader) loaders.get(placementId);
        if (loader == null) {
            loader = new VideoAdLoader(placementId, adFactory);
            // getCache synchronizes on the same object and Java monitors are reentrant, so this
            // nested call does not block.
            loader.setCache(getCache(placementId));
            loaders.put(placementId, loader);
            // A null config leaves the manager's existing AdConfig, the default from its
            // constructor unless one was set earlier.
            if (config != null) {
                VideoAdCacheManager.getInstance(placementId).setConfig(config);
            }
            VideoAdCacheManager.getInstance(placementId).setLoader(loader);
        }
        return loader;
    }
}
