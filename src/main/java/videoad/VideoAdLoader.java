/*
 * Runs ad loading and video download for one placement as two stages driven by a main-looper
 * Handler. Public calls post messages; the handler queues LoadItems in a PreloadQueue and
 * PlayItems in a PlayQueue, with pending allowing one factory call in flight and ready at most two
 * downloads. Caller loads use a snapshot of the AdCache, or a fresh load when the cache is empty
 * and the config allows it. After a download the caller gets the LoadedAd and the
 * VideoAdCacheManager starts its timer and checks preloading; each completion posts a delayed
 * message to resume its stage.
 */
package videoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.AdResult;
import com.fenreria.sdk.ResourceDownloader;

import fenreria.AdErrorInfo;
import fenreria.FenreriaSdk;
import fenreria.SdkLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import videoad.PlayQueue.PlayItem;
import videoad.PreloadQueue.LoadItem;

class VideoAdLoader {
    private AdCache cache;
    private final String placementId;
    private final AdLoaderFactory adFactory;
    private final PreloadQueue preloadQueue = new PreloadQueue();
    private final PlayQueue playQueue = new PlayQueue();
    /**
     * LoadItems whose factory call is in flight; while this is non-empty, loadNext starts nothing
     * new.
     */
    private final List pending = new LinkedList();
    /**
     * PlayItems whose video download is running; downloadNext starts another only while this holds
     * fewer than two.
     */
    private final List ready = new LinkedList();
    private final String tag;
    /**
     * Set once an ad reaches a caller; VideoAdCacheManager checks it before starting its timer.
     */
    private boolean loaded = false;
    /**
     * Blocks a second preload request while one is outstanding; cleared when a preload fails or
     * when a download stage ends for an item without a callback.
     */
    private boolean preloading = false;
    private static final int MSG_LOAD = 2;
    private static final int MSG_PRELOAD = 3;
    private static final int MSG_REMOVE = 6;
    /**
     * In milliseconds: the load stage resumes 1000 ms after a completion and the download stage
     * 2000 ms after.
     */
    private static final int LOAD_DELAY = 1000;
    /**
     * MSG_DOWNLOAD resumes loadNext and MSG_PREPARE resumes downloadNext; both are sent empty and
     * delayed.
     */
    private static final int MSG_DOWNLOAD = 4;
    private static final int MSG_PREPARE = 5;

    /**
     * Bound to the main looper, so the queue and list changes made in handleMessage run on the
     * main thread in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadItem loadItem;
            PlayItem playItem;
            switch (msg.what) {
                // No break: after enqueueing, control falls into MSG_DOWNLOAD so loadNext runs at
                // once.
                case MSG_LOAD:
                    loadItem = (LoadItem) msg.obj;
                    preloadQueue.enqueue(loadItem);
                case MSG_DOWNLOAD:
                    loadNext();
                    break;

                // Falls through the same way into MSG_PREPARE so downloadNext runs right after the
                // enqueue.
                case MSG_PRELOAD:
                    playItem = (PlayItem) msg.obj;
                    playQueue.enqueue(playItem);
                case MSG_PREPARE:
                    downloadNext();
                    break;

                // Posted like loads, so loadAd followed by cancel enqueues the item first and then
                // removes it.
                case MSG_REMOVE:
                    LoadCallback callback = (LoadCallback) msg.obj;
                    removeListener(callback);
                    break;
            }

        }
    };

    public VideoAdLoader(String id, AdLoaderFactory adfactory) {
        this.placementId = id;
        this.adFactory = adfactory;
        this.tag = "VideoAdLoader-" + id;
    }

    private void sendRemove(LoadCallback callback) {
        Message message = new Message();
        message.what = MSG_REMOVE;
        message.obj = callback;
        handler.sendMessage(message);
    }

    private void sendLoad(LoadItem item) {
        Message message = new Message();
        message.what = MSG_LOAD;
        message.obj = item;
        handler.sendMessage(message);
    }

    /**
     * Several of these can be queued at once; the extras are harmless because loadNext returns on
     * a busy gate or an empty queue.
     */
    private void scheduleLoad() {
        handler.sendEmptyMessageDelayed(MSG_DOWNLOAD, LOAD_DELAY);
    }

    private void scheduleRetry() {
        handler.sendEmptyMessageDelayed(MSG_PREPARE, LOAD_DELAY * 2);
    }

    private void sendPlayable(PlayItem item) {
        Message message = new Message();
        message.what = MSG_PRELOAD;
        message.obj = item;
        handler.sendMessage(message);
    }

    private void loadNext() {
        // One factory call at a time: a completion callback reopens the gate by removing its item
        // and scheduling this again.
        if (pending.size() > 0) {
            int size = pending.size();
            return;
        }
        LoadItem item = preloadQueue.pollLoad();
        if (item == null) {
            return;
        }

        // Type 1 comes from preload and type 2 from loadAd; any other type is dropped and the loop
        // continues.
        switch (item.getType()) {
            case 1:
                preloadAd(item);
                return;
            case 2:
                // A nonempty cache goes through loadByCache; an empty one loads fresh only if the
                // placement's config allows it, otherwise the caller gets error 4000.
                if (cache.size() > 0) {
                    loadByCache(item);
                    return;
                } else if (VideoAdCacheManager.getInstance(placementId).getConfig().isAllowEmptyCache()) {
                    loadWithoutCache(item);
                    return;
                } else {
                    SdkLog.logError(tag, "loadAd, no cache, and not allow cache empty");
                    LoadCallback callback = item.getCallback();
                    if (callback != null) {
                        callback.onFailure(new VideoAdError(4000, "No avaliable cache"));
                    }
                }
                // Nothing entered pending on this path, so the next item is scheduled directly.
                scheduleLoad();
                return;
            default:
                scheduleLoad();
        }
    }

    private void loadByCache(LoadItem item) {
        // Added before the factory call so removeListener can find and cancel it while it runs.
        pending.add(item);
        // The factory receives a copy, so later cache changes do not alter the list it reads.
        item.loadWithCache(cache.snapshot(), new LoadCallback() {
            @Override
            public void onFailure(AdErrorInfo code) {
                SdkLog.logError(tag, "loadAd by cache, onAdLoadFailure: " + code);
                // Read at completion time: cancel sets it to null, so a cancelled request is not
                // notified.
                LoadCallback callback = item.getCallback();
                if (callback != null) {
                    callback.onFailure(code);
                }

                pending.remove(item);
                scheduleLoad();
            }

            @Override
            public void onLoaded(LoadedAd placement) {
                LoadCallback callback = item.getCallback();
                if (callback != null) {
                    AdItem ad = placement.getAd();
                    String placementId = ad != null ? ad.getPlacementId() : null;
                    String adId = placement.getAdId();
                    VideoAdError error;
                    if (!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(adId)) {
                        AdResult result = cache.findAd(placementId, adId);
                        if (result != null) {
                            // The cached ad leaves the cache and goes to play like a fresh load.
                            cache.remove(result);
                            // The caller's callback moves onto the LoadedAd, where
                            // PlayItem.getCallbackTarget and the removal checks find it.
                            placement.setCallback(callback);
                            queuePlayable(placement);
                            pending.remove(item);
                            scheduleLoad();
                            return;
                        }
                        error = new VideoAdError(4000, "No avaliable cache");
                    } else {
                        error = new VideoAdError(4001, "No avaliable cache");
                    }

                    callback.onFailure(error);
                }

                pending.remove(item);
                scheduleLoad();
            }
        });
    }

    private void loadWithoutCache(LoadItem item) {
        pending.add(item);
        item.startLoad(new LoadCallback() {
            @Override
            public void onFailure(AdErrorInfo error) {
                SdkLog.logError(tag, "loadAd without cache, onAdLoadFailure: " + error);
                LoadCallback callback = item.getCallback();
                if (callback != null) {
                    callback.onFailure(error);
                }

                pending.remove(item);
                scheduleLoad();
            }

            @Override
            public void onLoaded(LoadedAd ad) {
                // Unlike loadByCache, the ad is queued even for a cancelled request; it then
                // carries a null callback and the download stage treats it like a preload.
                ad.setCallback(item.getCallback());

                queuePlayable(ad);
                pending.remove(item);

                scheduleLoad();
            }
        });
    }

    private void preloadAd(LoadItem item) {
        pending.add(item);

        // Only a failure callback is supplied here; it clears preloading, notifies any callback,
        // removes the item from pending and schedules the next load.
        item.preload(new FailureCallback() {
            @Override
            public void onFailure(AdErrorInfo error) {
                SdkLog.logError(tag, "preload, onAdLoadFailure.");

                preloading = false;
                LoadCallback callback = item.getCallback();
                if (callback != null) {
                    callback.onFailure(error);
                }

                pending.remove(item);

                scheduleLoad();
            }
        });
    }

    private void queuePlayable(LoadedAd item) {

        // Posted rather than enqueued directly, so the PlayQueue changes only inside
        // handleMessage, which then runs downloadNext.
        sendPlayable(new PlayItem(item));
    }

    private void downloadNext() {
        // With ready at 0 or 1 the next download starts, so at most two run together; at 2 this
        // returns until a completion reschedules.
        if (ready.size() > 1) {

            int size = ready.size();

            return;
        }

        PlayItem item = playQueue.pollPlayable();
        if (item == null) {
            return;
        }

        // Captured once; null marks an item with no caller, whose outcome only clears preloading.
        LoadCallback callback = item.getCallbackTarget();

        Context context = FenreriaSdk.getInstance().getAppContext();
        // The polled item is not requeued on this path; its caller gets 5008 and the stage retries
        // after 2000 ms.
        if (context == null) {
            VideoAdError error = new VideoAdError(5008, "Sdk initialize error, context is null.");
            if (callback != null) {
                callback.onFailure(error);
            } else {
                preloading = false;
            }

            scheduleRetry();
            return;
        }

        String videoUrl = item.getAdId();
        // The ad id must be a nonempty valid URL before PlayItem.load passes it to the downloader;
        // anything else fails with 4001.
        if (!TextUtils.isEmpty(videoUrl) && URLUtil.isValidUrl(videoUrl)) {
            // Added before the download starts so the two-slot count includes it and
            // removeListener can release it.
            ready.add(item);
            item.load(context, new ResourceDownloader.DownloadListener() {
                @Override
                public void onFailure(String reason) {
                    SdkLog.logError(tag, "download error; " + reason);

                    VideoAdError error = new VideoAdError(5008, "Video download error.");
                    if (callback != null) {
                        callback.onFailure(error);
                    } else {
                        preloading = false;
                    }

                    ready.remove(item);
                    scheduleRetry();
                }

                @Override
                public void onSuccess(String url, String path) {
                    // The path is stored before delivery so the ad can be shown as soon as
                    // onLoaded runs.
                    item.getAdItem().setVideoPath(path);
                    if (callback != null) {
                        callback.onLoaded(item.getAdItem());
                        loaded = true;
                        VideoAdCacheManager.getInstance(placementId).startTimerIfActive();
                    } else {
                        preloading = false;
                        item.getResult();
                    }

                    // Runs whether or not there was a caller, so the cache manager may post a new
                    // preload at once.
                    VideoAdCacheManager.getInstance(placementId).checkPreload();
                    ready.remove(item);
                    scheduleRetry();
                }
            });
            return;
        }

        if (callback != null) {
            callback.onFailure(new VideoAdError(4001, "Invalid data format."));
        } else {
            preloading = false;
        }

        scheduleRetry();
    }

    void setCache(AdCache cache) {
        this.cache = cache;
    }

    void cancel(LoadCallback callback) {
        if (callback == null) {
            return;
        }

        // Posted so the removal runs on the handler after any earlier loadAd for the same
        // callback.
        sendRemove(callback);
    }

    void loadAd(LoadCallback callback) {
        // Type 2 marks a caller load; the callback stays on the item and is later moved onto the
        // LoadedAd.
        LoadItem item = new LoadItem(placementId, adFactory, 2, callback);

        sendLoad(item);
    }

    void preload() {
        // The flag is checked and set on the calling thread, before the request reaches the
        // handler.
        if (preloading) {
            SdkLog.logError(tag, "preload, has not finished preload task.");
            return;
        }

        preloading = true;
        // A preload has no callback, so its later stages clear preloading instead of notifying
        // anyone.
        LoadItem item = new LoadItem(placementId, adFactory, 1, null);
        sendLoad(item);
    }

    boolean isLoaded() {
        return loaded;
    }

    private void removeListener(LoadCallback callback) {
        if (callback == null) {
            return;
        }

        // Each stage is searched by callback identity, and only the first match in each is
        // removed.
        preloadQueue.removeByListener(callback);
        Iterator pendingIterator = pending.iterator();
        while (pendingIterator.hasNext()) {
            LoadItem loadItem = (LoadItem) pendingIterator.next();
            if (callback == loadItem.getCallback()) {
                loadItem.cancel();
                pendingIterator.remove();
                // Removing the in-flight item reopens the single-call gate, so the next queued
                // load is scheduled.
                scheduleLoad();
                break;
            }
        }

        // Matches the callback stored on the LoadedAd, which both load paths set to the caller's
        // callback.
        playQueue.removeByCallback(callback);
        Iterator readyIterator = ready.iterator();
        while (readyIterator.hasNext()) {
            PlayItem playItem = (PlayItem) readyIterator.next();
            if (callback == playItem.getCallbackTarget()) {
                // release detaches the download listener and clears the ad's callback; freeing the
                // slot lets downloadNext run again after the retry delay.
                playItem.release();
                readyIterator.remove();
                scheduleRetry();
                break;
            }
        }
    }
}
