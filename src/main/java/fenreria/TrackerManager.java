/*
 * Sends tracking URLs by HTTP POST and retries the ones that fail. URLs given to trackUrls are
 * recorded in history and posted. A success or a 3xx/4xx response drops the URL from pendingUrls,
 * while other failures add it back, and each change to the pending list is saved to storage under
 * one key. The constructor reloads the saved list, keeps only network URLs and retries them, and
 * every foreground switch reported by the SDK's LifecycleTracker retries again. Listeners hear of
 * each success and each retryable failure.
 */
package fenreria;

import android.webkit.URLUtil;

import com.fenreria.sdk.HttpUtil;
import com.fenreria.sdk.NetworkRequests;
import com.fenreria.sdk.SerializeObject;
import com.fenreria.sdk.SchedulerProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class TrackerManager {
    private static final String TAG = "TrackerManager";
    private final List<String> history = new ArrayList<>(); // 已追踪的链接记录
    private final List<String> pendingUrls = new ArrayList<>(); // 发送失败、待重发的链接
    /**
     * Copied before each notification, so a listener can register another listener during a
     * callback.
     */
    private final List<TrackerListener> listeners = new LinkedList<>();

    private TrackerManager() {
        // The saved list is loaded on an I/O thread; if nothing is stored, only completion is
        // emitted and no retry starts.
        Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter emitter) {
                        String[] urls = loadFailedTrackers();
                        if (urls != null) {
                            emitter.onNext(urls);
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onUrlsLoaded((String[]) o);
                    }

                    private void onUrlsLoaded(String[] urls) {
                        for (String url : urls) {
                            // Stored entries that are not network URLs are dropped before the
                            // retry.
                            if (URLUtil.isNetworkUrl(url)) {
                                pendingUrls.add(url);
                            }
                        }

                        // The retry starts only after the loaded URLs have been merged into
                        // pendingUrls on the main thread.
                        retryPending();
                    }
                });

        // The foreground listener is attached only if FenreriaSdk was initialized before this
        // singleton was first created; otherwise foreground retries do not happen.
        LifecycleTracker tracker = FenreriaSdk.getInstance().getLifecycleTracker();
        if (tracker != null) {
            tracker.addListener(new LifecycleListener() {
                @Override
                public void onForeground() {
                    TrackerManager.this.retryPending();
                }

                @Override
                public void onBackground() {
                }
            });
        }
    }

    private void sendTrackingRequest(final String url) {
        Single.create(NetworkRequests.postForm(url, null))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object o) {
                                   onResponse((HttpUtil.HttpResponse) o);
                               }

                               void onResponse(HttpUtil.HttpResponse httpResponse) {
                                   int code = httpResponse.code;
                                   // A 200 removes the URL from the pending list and notifies
                                   // success. Other 2xx codes, such as 204 (204 / 100 = 2), reach
                                   // the default branch and are treated as failures.
                                   if (code == 200) {
                                       removeFailedTracker(url);
                                       onTrackerSuccess(url);
                                   } else {
                                       switch (code / 100) {
                                           case 4:
                                           // A 3xx or 4xx response, for example 404 (404 / 100 =
                                           // 4), removes the URL from the pending list and
                                           // notifies no listener, so the URL is not retried.
                                           case 3:
                                               removeFailedTracker(url);
                                               return;
                                           // A 5xx or any other code, for example 503 (503 / 100 =
                                           // 5), keeps the URL pending, saves the list and
                                           // notifies failure.
                                           default:
                                               addFailedTracker(url);
                                               onTrackerFailed(url);
                                       }
                                   }
                               }
                           },
                        throwable -> onSendError(url, (Throwable) throwable));
    }

    private void addFailedTracker(String url) {
        Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter emitter) {
                        // A URL that is already pending is not added again, and nothing is
                        // emitted, so storage is not rewritten.
                        if (!pendingUrls.contains(url)) {
                            pendingUrls.add(url);
                            emitter.onNext(pendingUrls.toArray(new String[pendingUrls.size()]));
                            emitter.onComplete();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onUrlsUpdated((String[]) o);
                    }

                    private void onUrlsUpdated(String[] urls) {
                        saveFailedTrackers(urls);
                    }
                });
    }

    private void onSendError(String url, Throwable error) {
        addFailedTracker(url);
        onTrackerFailed(url);
    }

    private void saveFailedTrackers(String[] urls) {
        // The whole pending array is serialized under one fixed key, replacing what was there;
        // clearing writes an empty array.
        SerializeObject.writeObject(FenreriaSdk.getInstance().getApplication(), "fenreria.report_failed_trackers", urls);
    }

    private void clearFailedTrackers() {
        Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter emitter) {
                        pendingUrls.clear();
                        emitter.onNext(new String[0]);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onCleared((String[]) o);
                    }

                    private void onCleared(String[] urls) {
                        saveFailedTrackers(urls);
                    }
                });
    }

    private void recordHistory(final String url) {
        Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter emitter) {
                        // History entries are added on the main thread, which keeps them on the
                        // same thread as the pendingUrls changes.
                        history.add(url);
                        trimHistory();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void trimHistory() {
        // Once history holds more than 200 URLs, it is cut down to the newest 2; for example, 201
        // entries become 2. The dropped URLs no longer count as tracked and can be sent again.
        if (history.size() > 200L) {
            while (history.size() > 2) {
                history.remove(0);
            }
        }
    }

    private void onTrackerFailed(String url) {
        TrackerListener[] listenerArray = listeners.toArray(new TrackerListener[0]);
        for (TrackerListener listener : listenerArray) {
            listener.onTrackerFailed(url);
        }
    }

    public static synchronized TrackerManager getInstance() {
        return InstanceHolder.instance;
    }

    private void onTrackerSuccess(String url) {
        TrackerListener[] listenerArray = listeners.toArray(new TrackerListener[0]);
        for (TrackerListener listener : listenerArray) {
            listener.onTrackerSuccess(url);
        }
    }

    public void addListener(TrackerListener listener) {
        listeners.add(listener);
    }

    /**
     * True from a failed send until the next retry clears the list.
     */
    public boolean isPending(String url) {
        return pendingUrls.contains(url);
    }

    /**
     * 扫描并重发待发送列表
     */
    public void retryPending() {
        // Nothing is pending, so no clear is scheduled and nothing is sent.
        if (pendingUrls.size() == 0) {
            return;
        }
        String[] pendings = pendingUrls.toArray(new String[0]);
        int size = pendings.length;
        // clearFailedTrackers only schedules the clear on the main thread. trackUrls, run right
        // after, still finds these URLs pending, so it lets them through even though they are in
        // history. Each URL that fails again is then re-added by its own response.
        clearFailedTrackers();
        trackUrls(pendings);
    }

    private String[] loadFailedTrackers() {
        return (String[]) SerializeObject.readObject(FenreriaSdk.getInstance().getApplication(), "fenreria.report_failed_trackers", String[].class);
    }

    private void removeFailedTracker(final String url) {
        Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter emitter) {
                        // When the URL is not pending, only completion is emitted, so nothing is
                        // saved, but the completion action below still runs.
                        if (pendingUrls.contains(url)) {
                            pendingUrls.remove(url);
                            emitter.onNext(pendingUrls.toArray(new String[pendingUrls.size()]));
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer() {

                    public void onChanged(String[] urls) {
                        saveFailedTrackers(urls);
                    }

                    @Override
                    public void accept(Object o) {
                        onChanged((String[]) o);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onNext(String[] urls) {

                    }

                    @Override
                    public void accept(Object o) {
                        onNext((String[]) o);
                    }
                }, new Consumer() {
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void accept(Object o) {
                        onError((Throwable) o);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        // Each completed removal retries whatever is still pending. For example,
                        // if A failed and was re-added while B then succeeds, A is sent again
                        // right away.
                        if (pendingUrls.size() > 0) {
                            retryPending();
                        }
                    }
                });
    }

    /**
     * Only knows the URLs that are still in the trimmed history.
     */
    public boolean hasTracked(String url) {
        return this.history.contains(url);
    }

    public void trackUrls(String[] urls) {
        for (String url : urls) {
            // A URL is sent if it was never tracked or if it is still pending; a URL that is in
            // history and not pending is skipped.
            if (!history.contains(url) || pendingUrls.contains(url)) {
                if (!URLUtil.isNetworkUrl(url)) {
                    // Invalid URLs are only logged: they are not recorded, sent or retried.
                    SdkLog.logError(TAG, "invalid tracker: " + url);
                } else {
                    recordHistory(url);
                    sendTrackingRequest(url);
                }
            }
        }
    }

    private abstract static class InstanceHolder {
        /**
         * Created on the first getInstance call; the constructor reads the SDK's lifecycle tracker
         * at that moment.
         */
        static final TrackerManager instance = new TrackerManager();
    }

    public interface TrackerListener {
        void onTrackerSuccess(String url);

        void onTrackerFailed(String url);
    }
}
