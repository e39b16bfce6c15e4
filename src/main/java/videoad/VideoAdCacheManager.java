/*
 * Keeps one manager per source string that purges expired AdResult entries and asks the
 * placement's VideoAdLoader to preload when the cache runs low. The cache and loader are wired in
 * from outside, and the config is a default AdConfig until setConfig replaces it. A lifecycle
 * listener registered at construction purges and starts a main-thread timer on foreground and
 * stops it on background; each tick runs checkPreload. The timer starts only after the loader has
 * delivered an ad and only for a check interval of at least 10 seconds.
 */
package videoad;

import com.fenreria.sdk.AdConfig;
import com.fenreria.sdk.AdResult;

import fenreria.LifecycleListener;
import fenreria.LifecycleTracker;
import fenreria.FenreriaSdk;
import fenreria.SdkLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

class VideoAdCacheManager {
    private AdCache cache;
    private VideoAdLoader loader;
    private AdConfig config;
    private Disposable timer;
    private final String key;
    private final String tag;
    /**
     * Entries are never removed, so each manager and the lifecycle listener it registered stay for
     * the life of the process.
     */
    private static final Map managers = new HashMap();

    private final LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onForeground() {
            checkCache();
            startTimer();
        }

        @Override
        public void onBackground() {
            stopTimer();
        }
    };

    public static VideoAdCacheManager getInstance(String source) {
        Map map = managers;
        // Lookup and creation share the map's lock, so concurrent callers with the same source get
        // one instance.
        synchronized (map) {
            VideoAdCacheManager existing = (VideoAdCacheManager) map.get(source);
            if (existing != null) {
                return existing;
            } else {
                VideoAdCacheManager created = new VideoAdCacheManager(source);
                map.put(source, created);
                return created;
            }
        }
    }

    private VideoAdCacheManager(String source) {
        key = source;
        config = new AdConfig();
        tag = "VideoAdCacheManager-" + source;
        LifecycleTracker tracker = FenreriaSdk.getInstance().getLifecycleTracker();
        // Without a tracker at construction the listener is never registered, so the timer can
        // start only through startTimerIfActive.
        if (tracker != null) {
            tracker.addListener(lifecycleListener);
        } else {
            SdkLog.logError(tag, "init AppLifecycle is null." + source);
        }
    }

    private void checkCache() {
        if (cache == null) {
            SdkLog.logError(tag, "checkCache, cache not inited");
            return;
        }

        // Expired ads are dropped from the cache.
        Iterator iterator = cache.snapshot().iterator();
        // Iterating a copy lets cache.remove change the underlying LinkedList mid-loop.
        while (iterator.hasNext()) {
            AdResult result = (AdResult) iterator.next();
            if (result.isExpired()) {
                cache.remove(result);
            }
        }
    }

    private void startTimer() {
        // Requires setLoader to have been called; nothing is scheduled until the loader has
        // delivered an ad to a caller.
        if (!loader.isLoaded()) {
            return;
        }

        int interval = config.getCheckInterval();
        // Intervals are in seconds: 5 disables the timer, while 30 gives checks at 30 s, 60 s and
        // so on.
        if (interval < 10) {
            return;
        }

        if (timer != null) {
            timer.dispose();
        }

        // The initial delay equals the period, so the first check comes after one full interval
        // rather than at once; the lambda receives the emitted tick count.
        timer = Observable.interval(interval, interval, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe((disposable) -> {
                    onTimerTick((Long) disposable);
                });
    }

    private void onTimerTick(Long tick) {
        checkPreload();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }

    }

    void startTimerIfActive() {
        // Repeat calls, such as one per delivered ad, do not restart the period while a timer
        // exists.
        if (timer != null) {
            return;
        }
        LifecycleTracker tracker = FenreriaSdk.getInstance().getLifecycleTracker();
        if (tracker != null && tracker.hasStartedActivities()) {

            startTimer();
        }

    }

    public void setConfig(AdConfig config) {
        // A new preload count applies at the next checkPreload; a new check interval applies only
        // when the timer next starts.
        this.config = config;
    }

    public AdConfig getConfig() {

        return config;
    }

    void setCache(AdCache cache) {
        this.cache = cache;
    }

    void setLoader(VideoAdLoader loader) {
        this.loader = loader;
    }

    public void checkPreload() {
        checkCache();
        if (cache == null) {
            SdkLog.logError(tag, "checkPreload, cache not inited");
            return;
        }
        if (loader == null) {
            SdkLog.logError(tag, "checkPreload, loader not inited");
            return;
        }

        // With a preload count of 3, a cache of 2 calls loader.preload, which ignores the call
        // while an earlier preload is outstanding; a cache of 3 does nothing.
        if (cache.size() < config.getPreloadCount()) {
            int count = cache.size();
            int threshold = config.getPreloadCount();
            loader.preload();
        } else {
            int count = cache.size();
            int threshold = config.getPreloadCount();
        }
    }

}
