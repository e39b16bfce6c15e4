/*
 * Drives one placement's interstitial ad through load and show, reporting each outcome to an
 * AdListener and recording timing events through StatsManager. loadAd starts a load unless one is
 * pending. If the SDK is not ready, it refreshes the SDK and registers timeoutCallback to start
 * the load after initialization; in both cases a 120-second timer is armed. Whichever of
 * loadCallback's success, its failure or the timer comes first clears the loading flag, and the
 * later ones return early; a success stores the LoadedAd in adapter. show checks the SDK, the
 * closing state and the stored ad, puts the entry id into the tracking URLs, fires the impression
 * URL and calls adapter.show.
 */
package app.ads;

import android.text.TextUtils;

import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AnalyticsEvent;
import com.fenreria.sdk.InterstitialLoadEvent;
import com.fenreria.sdk.InterstitialShowEvent;
import com.fenreria.sdk.StatsManager;

import fenreria.Ad;
import fenreria.AdData;
import fenreria.AdErrorInfo;
import fenreria.FenreriaConfig;
import fenreria.FenreriaSdk;
import fenreria.LifecycleTracker;
import fenreria.SdkLog;
import fenreria.TrackerManager;

import app.reward.AdError;

import videoad.AdSink;
import videoad.LoadCallback;
import videoad.LoadedAd;
import videoad.VideoAdBroadcasts;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

class InterstitialAdImpl implements AdHandler, Ad {

    private final String placementId;
    /**
     * True from startLoad until a success, failure, timeout or destroy; every callback checks it,
     * so only the first outcome of a load is acted on.
     */
    private boolean loading = false;
    /**
     * Handle to the pending 120-second timer; null when none is armed.
     */
    private Disposable timeoutDisposable;
    private AdListener listener;

    /**
     * The loaded ad; non-null means hasAd is true. startLoad clears it before each new load unless
     * the stored ad reports itself expired.
     */
    private LoadedAd adapter;

    /**
     * Set by show and by loadAd; the notify methods record analytics only when the matching
     * timestamp is positive, so nothing is recorded before the first call.
     */
    private long showStartTime;
    private long loadStartTime;

    public InterstitialAdImpl(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Disposing stops the timer so onTimeout will not run, and nulling the handle makes a second
     * call do nothing.
     */
    private void cancelTimeout() {
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * Receives results from the shared loader; it is the same object passed to loadAd and
     * cancelAd, so a cancel matches this instance's request.
     */
    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onFailure(AdErrorInfo error) {
            // A stored ad means this load already succeeded, so later results are ignored.
            if (hasAd())
                return;

            if (!isLoading())
                return;

            loading = false;
            cancelTimeout();

            // Unregistered so that a later SDK initialization does not restart a load that has
            // already ended.
            FenreriaSdk.getInstance().removeInitCallback(timeoutCallback);
            // cancelAd cancels the request with the shared loader, so this callback gets no
            // further results.
            AdLoaderHolder.getInstance().cancelAd(placementId, loadCallback);

            notifyLoadResult(new AdError(error));
        }

        @Override
        public void onLoaded(LoadedAd loaded) {
            if (hasAd()) {
                return;
            }

            if (!isLoading())
                return;

            loading = false;
            cancelTimeout();

            // Stored before notifyLoaded, so a listener that calls isReady or show from onLoaded
            // sees the ad.
            adapter = loaded;
            adapter.setSink(adSink);

            FenreriaSdk.getInstance().removeInitCallback(timeoutCallback);
            AdLoaderHolder.getInstance().cancelAd(placementId, loadCallback);

            notifyLoaded();
        }
    };

    private final AdSink adSink = new AdSink() {
    };

    /**
     * Registered only while the SDK is not ready; once the SDK initializes, it starts the real
     * load if this load is still pending.
     */
    private final AdData timeoutCallback = new AdData() {
        @Override
        public void onInitialized() {
            if (!isLoading()) {
                return;
            }

            // startLoad arms a new timer, so the 120 seconds count again from initialization.
            cancelTimeout();
            startLoad();
        }
    };

    /**
     * Called by the RxJava timer, which runs on its computation scheduler by default, once 120
     * seconds have passed.
     */
    private void onTimeout(Long ignored) {
        isLoading();

        if (!isLoading()) {
            return;
        }

        loading = false;
        // The timer has already fired, so the handle is dropped without disposing it.
        timeoutDisposable = null;

        FenreriaSdk.getInstance().removeInitCallback(timeoutCallback);
        AdLoaderHolder.getInstance().cancelAd(placementId, loadCallback);

        // Reports TIMEOUT only if no ad was stored.
        if (!hasAd()) {
            notifyLoadResult(AdError.TIMEOUT);
        }
    }

    /**
     * Replaces every XB_ENTRY_ID placeholder with the trimmed entry id in the loaded ad's
     * impression URL, creative track URLs, track events and click link, editing the ad in place.
     * For example, entry " e7 " turns id=XB_ENTRY_ID into id=e7. It does nothing for a null or
     * empty id, with no ad, or with a null impression, in which case the creatives, events and
     * link are also left unchanged.
     */
    private void applyEntryId(String entryId) {
        if (TextUtils.isEmpty(entryId))
            return;

        if (adapter == null)
            return;

        AdItem item = adapter.getAd();
        if (item == null)
            return;

        AdItem.Impression impression = item.getImpression();
        if (impression == null)
            return;

        String realEntry = entryId.trim();

        String url = impression.getUrl();

        // track url
        if (url != null) {
            impression.setUrl(url.replace("XB_ENTRY_ID", realEntry));
        }

        AdItem.Creative creatives[] = item.getCreatives();
        if (creatives != null) {
            for (AdItem.Creative creative : creatives) {
                String track_urls[] = creative.getTrackUrls();
                if (track_urls != null) {
                    for (int i = 0; i < track_urls.length; i++) {
                        String track = track_urls[i];
                        if (track != null) {
                            track_urls[i] = track.replace("XB_ENTRY_ID", realEntry);
                        }
                    }
                }
            }
        }

        String track_events[] = item.getTrackEvents();
        if (track_events != null) {
            for (int i = 0; i < track_events.length; i++) {
                String track = track_events[i];
                if (track != null) {
                    track_events[i] = track.replace("XB_ENTRY_ID", realEntry);
                }
            }
        }

        AdObject ad = item.getAdObject();
        if (ad != null && ad.getLink() != null) {
            String curl = ad.getLink().getUrl();
            if (curl != null) {
                curl = curl.replace("XB_ENTRY_ID", realEntry);
                ad.getLink().setUrl(curl);
            }
        }
    }

    /**
     * If the ad has no ad object, the show fails with AD_UNAVAILABLE.
     */
    private void tryShow() {

        AdError error = null;

        // A missing app context fails the show with code 5003 before the adapter is touched.
        if (FenreriaSdk.getInstance().getAppContext() == null) {
            error = new AdError(5003, "Sdk initialize error, context is null.");
        } else {
            if (AdRegistry.getActivity() == null) {
                LifecycleTracker tracker = FenreriaSdk.getInstance().getLifecycleTracker();
                if (tracker != null) {
                    tracker.getCurrentActivity();
                }
            }

            // show has already confirmed hasAd, so adapter is non-null here.
            if (adapter.getAd().getAdObject() == null) {
                error = AdError.AD_UNAVAILABLE;
            } else {
                adapter.show();
                // SUCCESS is reported as soon as adapter.show returns, not when the ad is closed.
                error = AdError.SUCCESS;
            }
        }

        notifyShowResult(error);
    }

    // Fails the pending load if it has not finished within 120 seconds.
    private void scheduleTimeout() {
        // Any earlier timer is cancelled first, so only one timeout is pending per load.
        cancelTimeout();

        timeoutDisposable = Observable.timer(120, TimeUnit.SECONDS).subscribe((Long t1) -> onTimeout(t1));
    }

    private void startLoad() {

        // An expired ad that is still stored blocks a new load: the result is reported with code
        // 5009, adapter is kept and loading stays false, so loadAd can be called again.
        if (adapter != null && adapter.isExpired()) {
            notifyLoadResult(new AdError(5009, "Video is showing"));
            return;
        }

        // Cleared before loading is set, so hasAd is false for the whole load and no stale ad is
        // seen.
        adapter = null;
        loading = true;

        // When the SDK is not ready, the load is deferred to timeoutCallback; in both branches the
        // timer runs from this moment.
        if (!FenreriaSdk.isSdkReady()) {
            FenreriaSdk.getInstance().refreshAds();
            scheduleTimeout();
            FenreriaSdk.getInstance().addInitCallback(timeoutCallback);
        } else {
            scheduleTimeout();
            // loadAd starts the load request on the shared loader.
            AdLoaderHolder.getInstance().loadAd(placementId, loadCallback);
        }
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * Requires adapter to be non-null; isReady and show call it only after hasAd.
     */
    public boolean isAdUnavailable() {
        return !adapter.isLoaded();
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        hashCode();

        listener = null;
        // Cancels any pending loader request, the timer and the init hook; the stored adapter is
        // kept.
        AdLoaderHolder.getInstance().cancelAd(placementId, loadCallback);
        cancelTimeout();
        FenreriaSdk.getInstance().removeInitCallback(timeoutCallback);
        loading = false;
    }

    public boolean hasAd() {
        return adapter != null;
    }

    /**
     * The listener is told first; then an event is saved that is marked unsuccessful, carries the
     * error's code and message and the milliseconds since loadAd, and records code 0 for a null
     * error.
     */
    protected void notifyLoadResult(AdError error) {
        if (listener != null) {
            listener.onLoadResult(this, error);
        }

        if (loadStartTime > 0L) {
            long time = System.currentTimeMillis() - loadStartTime;
            int errorCode = error != null ? error.getErrorCode() : 0;
            String errorMsg = error != null ? error.getErrorMessage() : null;
            InterstitialLoadEvent.LoadResult result = new InterstitialLoadEvent.LoadResult(false, errorCode, errorMsg, time);
            StatsManager.saveEventsInBackground(new AnalyticsEvent[]{new InterstitialLoadEvent(placementId, result)});
        }
    }

    protected void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded(this);
        }

        // Example: loadAd at 1000 ms and a success at 3500 ms record a successful load of 2500 ms.
        if (loadStartTime > 0L) {
            long time = System.currentTimeMillis() - loadStartTime;
            InterstitialLoadEvent.LoadResult result = new InterstitialLoadEvent.LoadResult(true, 0, null, time);
            StatsManager.saveEventsInBackground(new AnalyticsEvent[]{new InterstitialLoadEvent(placementId, result)});
        }
    }

    protected void notifyShowResult(AdError error) {
        if (listener != null) {
            listener.onShowResult(this, error);
        }

        if (showStartTime > 0L) {
            long time = System.currentTimeMillis() - showStartTime;
            int errorCode = error != null ? error.getErrorCode() : 0;
            String errorMsg = error != null ? error.getErrorMessage() : null;
            // Success is decided by identity with AdError.SUCCESS, which tryShow passes after
            // adapter.show.
            InterstitialShowEvent.ShowResult result = new InterstitialShowEvent.ShowResult(
                    error == AdError.SUCCESS, errorCode, errorMsg, time);
            StatsManager.saveEventsInBackground(new AnalyticsEvent[]{new InterstitialShowEvent(placementId, result)});
        }
    }

    @Override
    public boolean isReady() {
        // Ready requires a stored ad that reports itself loaded, and no ad currently closing
        // according to VideoAdBroadcasts.
        return hasAd() && !isAdUnavailable() && !VideoAdBroadcasts.isClosing();
    }

    @Override
    public synchronized void loadAd() {
        loadStartTime = System.currentTimeMillis();
        hashCode();

        FenreriaConfig.getInstance();
        if (isLoading()) {
            SdkLog.logError("InterstitialAd", "loadAd, is loading, skip.");
            return;
        }
        startLoad();
    }

    @Override
    public void show(String entryId) {
        showStartTime = System.currentTimeMillis();
        AdError error;

        // The checks run in order and the first failure is reported; only the last branch shows
        // the ad, and it returns early because tryShow reports its own result.
        if (!FenreriaSdk.isSdkReady()) {
            error = AdError.SDK_NOT_INITIALIZED;
        } else if (VideoAdBroadcasts.isClosing()) {
            error = new AdError(5009, "Ad is already showing.");
        } else if (!hasAd()) {
            error = new AdError(5003, "Ad is not loaded.");
        } else if (isAdUnavailable()) {
            error = AdError.AD_UNAVAILABLE;
        } else {
            // The entry id is put in before the impression URL is fired below, so the tracked URL
            // carries it.
            applyEntryId(entryId);

            AdItem adObject = adapter.getAd();

            if (adObject.getImpression() != null && !TextUtils.isEmpty(adObject.getImpression().getUrl())) {
                TrackerManager.getInstance().trackUrls(new String[]{adObject.getImpression().getUrl()});
            }

            tryShow();
            return;
        }
        notifyShowResult(error);
    }
}
