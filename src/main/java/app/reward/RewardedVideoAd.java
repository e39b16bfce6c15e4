/*
 * Drives one rewarded video ad unit through load, timeout and show, and reports each outcome to an
 * optional callback and as an analytics event carrying the elapsed time. loadAd calls requestLoad,
 * which either asks the shared loader directly or, when the SDK is not ready, refreshes it and
 * retries from an init callback. A 120-second timer bounds the whole wait. The loading flag gates
 * these paths: the loader callbacks, the init retry and the timeout each return early unless it is
 * set. The loader callbacks and the timeout each clear it, detach the init callback and cancel the
 * loader request.
 */
package app.reward;

import android.text.TextUtils;

import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AnalyticsEvent;
import com.fenreria.sdk.RewardVideoLoadEvent;
import com.fenreria.sdk.RewardVideoShowEvent;
import com.fenreria.sdk.StatsManager;

import fenreria.AdData;
import fenreria.AdErrorInfo;
import fenreria.FenreriaSdk;
import fenreria.LifecycleTracker;
import fenreria.SdkLog;
import fenreria.TrackerManager;

import videoad.AdSink;
import videoad.LoadCallback;
import videoad.LoadedAd;
import videoad.VideoAdBroadcasts;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

class RewardedVideoAd implements RewardedAd {
    /**
     * Built once from the id; that id keys every loader request, cancellation and analytics event.
     */
    private final AdUnit adUnit;
    /**
     * True from requestLoad until a loader callback, the timeout or destroy clears it.
     */
    private boolean loading = false;
    private RewardedAdCallback callback;
    /**
     * Null until onLoaded stores a result; requestLoad resets it to null before each new request.
     */
    private LoadedAd loadedAd;

    public RewardedVideoAd(String adUnitId) {
        adUnit = new AdUnit(adUnitId);
    }

    @Override
    public void setCallback(final RewardedAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void destroy() {
        // Clearing the callback and the loading flag first means any loader or timer callback that
        // arrives late is ignored or reaches analytics only.
        callback = null;
        RewardedAdLoaders.getInstance().cancelAd(adUnit.getId(), adListener);
        cancelTimeout();

        FenreriaSdk.getInstance().removeInitCallback(timeoutListener);
        loading = false;
    }

    @Override
    public boolean isReady() {
        // isAdLoaded is checked first because isExpired dereferences loadedAd without a null
        // check.
        return isAdLoaded() && !isExpired() && !VideoAdBroadcasts.isClosing();

    }

    public boolean isExpired() {
        // An ad counts as expired once the loader result no longer reports itself loaded.
        boolean ok = loadedAd.isLoaded();
        return !ok;
    }

    public boolean isAdLoaded() {
        return loadedAd != null;
    }

    /**
     * Rewrites in place every XB_ENTRY_ID macro in the click template, tracker item URLs, tracking
     * URLs and ad object link. It changes nothing when the id is null or empty, no ad is stored,
     * or the ad has no click template. For example, " 42 " becomes "42", and "c?e=XB_ENTRY_ID"
     * becomes "c?e=42".
     */
    private void replaceEntryId(String entryId) {
        if (TextUtils.isEmpty(entryId)) {
            return;
        }
        if (loadedAd == null) {
            return;
        }
        AdItem ad = loadedAd.getAd();
        if (ad == null) {
            return;
        }
        // replace click template url
        AdItem.ClickTemplate clickTemplate = ad.getClickTemplate();
        if (clickTemplate == null) {
            return;
        }
        // Trimming comes after the emptiness check, so an id of spaces passes that check and the
        // macro is replaced with an empty string.
        entryId = entryId.trim();
        String template = clickTemplate.getTemplate();
        if (template != null) {
            template = template.replace("XB_ENTRY_ID", entryId);
            clickTemplate.setTemplate(template);
        }

        // replace tracker urls macro value
        AdItem.TrackerItem[] trackers = ad.getTrackers();
        if (trackers != null) {
            for (AdItem.TrackerItem item : trackers) {
                String[] urls = item.getUrls();
                if (urls != null) {
                    // Entries are written back by index, so the rewritten URLs are visible through
                    // the ad's own arrays.
                    for (int i = 0; i < urls.length; i++) {
                        String url = urls[i];
                        if (url != null) {
                            urls[i] = url.replace("XB_ENTRY_ID", entryId);
                        }
                    }
                }
            }
        }
        String[] urls = ad.getTrackingUrls();
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                String url = urls[i];
                if (url != null) {
                    urls[i] = url.replace("XB_ENTRY_ID", entryId);
                }
            }
        }
        AdObject adObject = ad.getAdObject();
        if (adObject != null) {
            if (adObject.getLink() == null) {
                return;
            }
            String link = adObject.getLink().getUrl();
            if (link != null) {
                link = link.replace("XB_ENTRY_ID", entryId);
                adObject.getLink().setUrl(link);
            }
        }
    }

    private long loadStartTime;
    private long showStartTime;

    /**
     * The same instance is passed to loadAd and cancelAd, so the shared loader can match the
     * cancellation to this request.
     */
    private final LoadCallback adListener = new LoadCallback() {

        @Override
        public void onFailure(AdErrorInfo error) {
            // Results are dropped once an ad is stored, or when no load is pending, for example
            // after a timeout or destroy.
            if (isAdLoaded()) {
                return;
            }
            if (!isLoading()) {
                return;
            }
            loading = false;
            cancelTimeout();
            FenreriaSdk.getInstance().removeInitCallback(timeoutListener);
            // Cancelling with our own listener detaches this ad from the shared loader now that a
            // result has arrived.
            RewardedAdLoaders.getInstance().cancelAd(adUnit.getId(), adListener);

            notifyLoadResult(new RewardedError(error));
        }

        @Override
        public void onLoaded(LoadedAd loaded) {
            if (isAdLoaded()) {
                return;
            }
            if (!isLoading()) {
                return;
            }
            loading = false;
            cancelTimeout();

            // The result is stored before notifyLoaded, so callback code already sees isAdLoaded
            // as true.
            loadedAd = loaded;
            loadedAd.setSink(eventListener);
            FenreriaSdk.getInstance().removeInitCallback(timeoutListener);
            RewardedAdLoaders.getInstance().cancelAd(adUnit.getId(), adListener);
            notifyLoaded();
        }
    };

    protected void notifyLoadResult(RewardedError error) {
        RewardedAdCallback listener = callback;
        if (listener != null) {
            listener.onLoadResult(adUnit, error);
        }
        // The event is emitted only after loadAd has set a start time. The elapsed time is now
        // minus loadStartTime: starting at 1000 ms and failing at 3500 ms records 2500. A null
        // error records code 0 and a null message.
        if (adUnit != null && loadStartTime > 0) {
            long now = System.currentTimeMillis();
            long spend = now - loadStartTime;

            int errorCode = 0;
            String msg = null;
            if (error != null) {
                errorCode = error.getErrorCode();
                msg = error.getMessage();
            }
            RewardVideoLoadEvent.Result res = new RewardVideoLoadEvent.Result(false, errorCode, msg, spend);
            AnalyticsEvent event = new RewardVideoLoadEvent(adUnit.getId(), res);

            StatsManager.saveEventsInBackground(new AnalyticsEvent[]{event});
        }
    }

    protected void notifyLoaded() {
        if (callback != null) {
            callback.onLoaded(adUnit);
        }
        // The success event carries the flag true, code 0 and no message.
        if (adUnit != null && loadStartTime > 0) {
            long now = System.currentTimeMillis();
            long elapsedMilliseconds = now - loadStartTime;
            RewardVideoLoadEvent.Result res = new RewardVideoLoadEvent.Result(true, 0, null, elapsedMilliseconds);
            AnalyticsEvent event = new RewardVideoLoadEvent(adUnit.getId(), res);
            StatsManager.saveEventsInBackground(new AnalyticsEvent[]{event});
        }
    }

    protected void notifyShowResult(RewardedError error) {
        RewardedAdCallback listener = callback;
        if (listener != null) {
            listener.onShowResult(adUnit, error);
        }
        // Show timing is measured from showStartTime, which show sets before any check, so early
        // failures are timed too.
        if (adUnit != null && showStartTime > 0) {
            long now = System.currentTimeMillis();
            long spend = now - showStartTime;

            int errorCode = 0;
            String msg = null;
            if (error != null) {
                errorCode = error.getErrorCode();
                msg = error.getMessage();
            }
            // Only REWARD_AD_SHOW_SUCCESS marks the show successful.
            RewardVideoShowEvent.Result res = new RewardVideoShowEvent.Result(
                    error == RewardedError.REWARD_AD_SHOW_SUCCESS, errorCode, msg, spend);
            AnalyticsEvent event = new RewardVideoShowEvent(adUnit.getId(), res);
            StatsManager.saveEventsInBackground(new AnalyticsEvent[]{event});
        }
    }

    private boolean isLoading() {
        return loading;
    }

    @Override
    public synchronized void loadAd() {
        // The start time is reset even when the call is skipped, so a running load's reported time
        // counts from the latest loadAd call.
        loadStartTime = System.currentTimeMillis();

        if (isLoading()) {
            SdkLog.logError("RewardedVideoAd", "loadAd, is loading, skip.");
            return;
        }
        requestLoad();
    }

    private void requestLoad() {
        // A stored ad whose loader result reports itself expired blocks a new request with 5009;
        // the loading flag stays false and no timer starts.
        if (loadedAd != null && loadedAd.isExpired()) {
            notifyLoadResult(new RewardedError(5009, "Video is showing"));
            return;
        }
        // Clearing the stored ad is what lets onLoaded accept the next result, because it returns
        // early while an ad is stored.
        loadedAd = null;
        loading = true;

        // Both branches start the timeout. The not-ready branch then waits for timeoutListener to
        // rerun requestLoad after initialization.
        if (!FenreriaSdk.isSdkReady()) {
            // the sdk is not ready yet: refresh it and load again once it has initialized
            FenreriaSdk.getInstance().refreshAds();
            scheduleTimeout();
            FenreriaSdk.getInstance().addInitCallback(timeoutListener);
        } else {
            scheduleTimeout();
            RewardedAdLoaders.getInstance().loadAd(adUnit.getId(), adListener);
        }
    }

    /**
     * Reports 5003 when the sdk has no app context and 5002 when the ad has nothing to show;
     * otherwise shows the ad and reports success.
     */
    private void tryShow() {
        RewardedError error;

        FenreriaSdk sdk = FenreriaSdk.getInstance();
        if (sdk.getAppContext() == null) {
            error = new RewardedError(5003, "Sdk initialize error, context is null.");
        } else {
            if (AdSlot.getActivity() == null) {
                LifecycleTracker tracker = FenreriaSdk.getInstance().getLifecycleTracker();
                if (tracker != null) {
                    tracker.getCurrentActivity();
                }
            }

            // show has already checked isAdLoaded, so loadedAd is non-null here; its AdItem is
            // dereferenced without a check.
            AdObject ad = loadedAd.getAd().getAdObject();
            if (ad == null) {
                // nothing to show: the ad is reported invalid
                notifyShowResult(RewardedError.AD_EXPIRED);
                return;
            }
            loadedAd.show();
            // Success is reported as soon as show returns, not when playback ends.
            error = RewardedError.REWARD_AD_SHOW_SUCCESS;
        }
        notifyShowResult(error);
    }
    /**
     * The sink attached to each loaded ad in onLoaded; it overrides nothing.
     */
    private final AdSink eventListener = new AdSink() {

    };

    @Override
    public void show(String entryId) {
        showStartTime = System.currentTimeMillis();

        // The checks run in order and the first failure wins. For example, an unloaded ad while
        // the SDK is not ready reports SDK_NOT_READY, not 5003.
        RewardedError error = null;
        if (!FenreriaSdk.isSdkReady()) {
            error = RewardedError.SDK_NOT_READY;
        } else if (VideoAdBroadcasts.isClosing()) {
            error = new RewardedError(5009, "Ad is already showing.");
        } else if (!isAdLoaded()) {
            error = new RewardedError(5003, "Ad is not loaded.");
        } else if (isExpired()) {
            error = RewardedError.AD_EXPIRED;
        } else {
            // The macro is replaced before the click template is tracked, so the tracked URL
            // already carries the entry id.
            replaceEntryId(entryId);

            AdItem ad = loadedAd.getAd();
            if (ad.getClickTemplate() != null && !TextUtils.isEmpty(ad.getClickTemplate().getTemplate())) {
                TrackerManager.getInstance().trackUrls(new String[]{ad.getClickTemplate().getTemplate()});
            }

            tryShow();
            // tryShow reports its own result, so returning here avoids a second notification.
            return;
        }
        notifyShowResult(error);
    }

    ///////////// handle time out //////////////
    private final AdData timeoutListener = new AdData() {
        @Override
        public void onInitialized() {
            // retry loading once the sdk has finished initializing
            if (!isLoading()) {
                return;
            }

            cancelTimeout();
            requestLoad();
        }
    };
    /**
     * Handle of the pending timer, or null when none is scheduled.
     */
    private Disposable timeoutDisposable;

    private void scheduleTimeout() {
        // Disposing any previous timer first keeps at most one timer pending per ad.
        cancelTimeout();
        // Observable.timer emits once after 120 seconds, on RxJava's computation scheduler by
        // default, so onTimeout runs off the caller's thread.
        timeoutDisposable = Observable
                .timer(120, TimeUnit.SECONDS)
                .subscribe(this::onTimeout);
    }

    private void onTimeout(Long time) {
        if (!isLoading()) {
            return;
        }
        loading = false;
        // The timer has already fired, so its handle is only dropped, not disposed.
        timeoutDisposable = null;
        FenreriaSdk.getInstance().removeInitCallback(timeoutListener);
        RewardedAdLoaders.getInstance().cancelAd(adUnit.getId(), adListener);

        // if no ad has been loaded
        if (!isAdLoaded()) {
            RewardedError error = RewardedError.LOAD_TIMEOUT;
            notifyLoadResult(error);
        }
    }

    private void cancelTimeout() {
        // A second call finds null and does nothing, which is why destroy and every load path can
        // call this freely.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }
}
