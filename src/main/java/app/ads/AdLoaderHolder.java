/*
 * Wraps one process-wide VideoAdLoaders, built with a RewardedVideoFetcher, and forwards load and
 * cancel requests to it, each keyed by placement id and callback. Every caller of getInstance
 * shares that one loader.
 */
package app.ads;

import com.fenreria.sdk.AdConfig;

import app.reward.RewardedVideoFetcher;

import videoad.LoadCallback;
import videoad.VideoAdLoaders;

class AdLoaderHolder {

    private final VideoAdLoaders loader;

    private AdLoaderHolder() {
        AdConfig config = new AdConfig(0, 0, 0);
        this.loader = new VideoAdLoaders(new RewardedVideoFetcher(), config);
    }

    /**
     * The JVM initializes Holder, and so builds the single AdLoaderHolder, the first time
     * getInstance reads INSTANCE, and class initialization runs only once.
     */
    private static abstract class Holder {
        private static final AdLoaderHolder INSTANCE = new AdLoaderHolder();
    }

    public static AdLoaderHolder getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Cancels the request for the placement and callback.
     */
    public void cancelAd(String placementId, LoadCallback callback) {
        loader.cancelAd(placementId, callback);
    }

    /**
     * Starts a load for the placement, delivering to callback.
     */
    public void loadAd(String placementId, LoadCallback callback) {
        // InterstitialAdImpl passes the same callback object here and to cancelAd, which is how a
        // later cancel is matched to this request.
        loader.loadAd(placementId, callback);
    }
}
