/*
 * Creates one process-wide VideoAdLoaders client the first time getInstance is called, and
 * forwards every load and cancel request, keyed by ad unit id and callback, to that shared client.
 */
package app.reward;

import com.fenreria.sdk.AdConfig;

import videoad.LoadCallback;
import videoad.VideoAdLoaders;

class RewardedAdLoaders {
	private final VideoAdLoaders client;
	/**
	 * The holder class is loaded only when getInstance first reads it, so the instance is created
	 * lazily, and class initialisation makes that creation thread-safe.
	 */
	private static abstract class SingletonHolder {
		private static final RewardedAdLoaders instance = new RewardedAdLoaders();
	}

	private RewardedAdLoaders() {
		AdConfig config = new AdConfig(0, 0, 0);
		RewardedVideoFetcher factory = new RewardedVideoFetcher();
		client = new VideoAdLoaders(factory, config);
	}

	public static RewardedAdLoaders getInstance() {
		return SingletonHolder.instance;
	}

	public void cancelAd(String adUnitId, LoadCallback listener) {
		client.cancelAd(adUnitId, listener);
	}

	public void loadAd(String adUnitId, LoadCallback listener) {
		client.loadAd(adUnitId, listener);
	}
}
