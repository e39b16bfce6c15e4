package app.reward;

import com.fenreria.sdk.AdConfig;

import videoad.LoadCallback;
import videoad.VideoAdLoaders;

/**
 * Process-wide singleton holding one VideoAdLoaders shared by every ad unit.
 */
class AdListenerRegistry {
	private final VideoAdLoaders client;
	private static abstract class SingletonHolder {
		private static final AdListenerRegistry instance = new AdListenerRegistry();
	}

	private AdListenerRegistry() {
		AdConfig config = new AdConfig(0, 0, 0);
		RewardedVideoFetcher factory = new RewardedVideoFetcher();
		client = new VideoAdLoaders(factory, config);
	}

	public static AdListenerRegistry getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Cancels the listener's request on the loader for this ad unit.
	 */
	public void addListener(String adUnitId, LoadCallback listener) {
		client.cancelAd(adUnitId, listener);
	}

	/**
	 * Starts a load on the loader for this ad unit with the listener as callback.
	 */
	public void removeListener(String adUnitId, LoadCallback listener) {
		client.loadAd(adUnitId, listener);
	}
}
