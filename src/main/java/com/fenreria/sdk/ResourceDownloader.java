/*
 * Downloads a URL once into the AssetCache and reports the resulting path to every listener
 * registered for it. The callbacks map holds a key for each URL in flight, and that key alone
 * marks the URL pending, so repeated load calls only add listeners. download answers at once from
 * the cache when it can; otherwise it fetches on an io scheduler, streams the body to a ".tmp"
 * file through streamToFile, hands that file to cache.put and reports on the main thread.
 * notifySuccess and notifyFailure call each listener and remove the key.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fenreria.SdkLog;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class ResourceDownloader {

    /**
     * Each registered listener gets one of these calls per download and is then dropped.
     */
    public interface DownloadListener {
        void onSuccess(String url, String path);
        void onFailure(String url);
    }

    private static final String TAG = "ResourceDownloader";
    private static ResourceDownloader instance;
    /**
     * Maps URL to listener list; a null value still marks a pending download that has no
     * listeners. Lists are CopyOnWriteArrayList, so a listener may call removeCallback while
     * notification iterates over a snapshot.
     */
    private final Map callbacks = new HashMap<>();
    private ResourceDownloader() {
    }

    /**
     * Deletes any partial ".tmp" download before reporting failure; listeners get only the URL,
     * not the error.
     */
    private void handleError(String url, String tempPath, Throwable error) {
        File file = new File(tempPath);
        if (file.exists()) {
            file.delete();
        }
        notifyFailure(url);
    }

    public static ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }

    /**
     * Removing the key after the calls lets the next load of this URL start a new download.
     */
    private void notifyFailure(String url) {
        List list = (List) callbacks.get(url);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onFailure(url);
            }
        }
        callbacks.remove(url);
    }

    private void notifySuccess(String url, String path) {
        List list = (List) callbacks.get(url);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onSuccess(url, path);
            }
        }
        callbacks.remove(url);
    }

    public boolean isPending(String url) {
        if (url == null) {
            return false;
        }
        return callbacks.containsKey(url);
    }

    /**
     * Null or invalid URLs return without calling the listener. A URL already pending only gains
     * the listener, skipping duplicates, so each URL has at most one download at a time.
     */
    public void load(final Context context, final String url, DownloadListener downloadListener) {
        List listeners;
        if (url == null || !URLUtil.isValidUrl(url)) {
            return;
        }
        if (callbacks.containsKey(url)) {
            if (downloadListener != null) {
                List list = (List) callbacks.get(url);
                // The first load stores null when it had no listener, so a list is created here.
                if (list == null) {
                    list = new CopyOnWriteArrayList();
                }
                if (!list.contains(downloadListener)) {
                    list.add(downloadListener);
                }
                callbacks.put(url, list);
            }
            return;
        }
        if (downloadListener != null) {
            listeners = new CopyOnWriteArrayList();
            listeners.add(downloadListener);
        } else {
            listeners = null;
        }
        // The key must exist before download, because a cache hit calls notifySuccess
        // synchronously; put afterwards, the key would never be removed and the URL would stay
        // pending.
        callbacks.put(url, listeners);
        download(context, url);
    }

    /**
     * Detaches only the listener; the key stays, so the download continues and isPending stays
     * true until it finishes.
     */
    public void removeCallback(String url, DownloadListener downloadListener) {
        if (url == null || !URLUtil.isValidUrl(url) || !callbacks.containsKey(url)) {
            return;
        }
        List list = (List) callbacks.get(url);
        if (list != null) {
            list.remove(downloadListener);
        }
    }

    /**
     * Copies the stream into the file at path in 8192-byte chunks. The loop stops early once
     * singleEmitter.isDisposed() returns true, and then nothing is reported. Both streams are closed in
     * every case.
     */
    public static SingleOnSubscribe streamToFile(final InputStream inputStream, final String path) {
        return new SingleOnSubscribe() {
            @Override
            public void subscribe(SingleEmitter singleEmitter) {
                FileOutputStream fos = null;
                File file = new File(path);
                try {
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    while (!singleEmitter.isDisposed()) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fos.write(buffer, 0, read);
                    }
                    fos.flush();
                    if (!singleEmitter.isDisposed()) {
                        singleEmitter.onSuccess(file);
                    }
                } catch (Exception e) {
                    // Checking disposal keeps RxJava from routing the error to RxJavaPlugins as
                    // undeliverable.
                    if (!singleEmitter.isDisposed()) {
                        singleEmitter.onError(e);
                    } else {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception unused) {
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception unused) {
                        }
                    }
                }
            }
        };
    }

    private void download(final Context context, final String url) {
        final AssetCache cache = AssetCache.getInstance(context);
        File cachedFile = cache.getCachedFile(url);
        if (cachedFile != null) {
            // A cache hit is reported on the calling thread, before load returns.
            notifySuccess(url, cachedFile.getAbsolutePath());
            return;
        }
        // isValidUrl in load also accepts non-network schemes such as file:, which are reported as
        // failures here.
        if (!URLUtil.isNetworkUrl(url)) {
            SdkLog.log(TAG, "invalid url: " + url);
            notifyFailure(url);
            return;
        }
        // If AssetCache.toFileName gives "abc", the download goes to "<cache dir>/abc.tmp" before
        // cache.put files it under the URL.
        final String absolutePath = new File(cache.getCacheDirectoryPath(), AssetCache.toFileName(url) + ".tmp").getAbsolutePath();
        // The request and the file copy run on io threads; a status other than 200 becomes an
        // error that reaches handleError, and both outcomes are delivered on the main thread.
        Single.create(NetworkRequests.get(url)).subscribeOn(Schedulers.io())
                .flatMap(new Function() {
                    @Override
                    public SingleSource apply(Object obj) {
                        HttpUtil.HttpResponse httpResponse = (HttpUtil.HttpResponse) obj;
                        if (httpResponse.statusCode == 200) {
                            return Single.create(streamToFile((InputStream) httpResponse.body, absolutePath))
                                    .map(file -> cache.put(url, (File) file)).subscribeOn(Schedulers.io());
                        }
                        return Single.error(new Throwable(""));
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object obj) {
                        File file = (File) obj;
                        // The File returned by cache.put decides the outcome: success with its
                        // path if it exists, failure otherwise.
                        if (file.exists()) {
                            notifySuccess(url, file.getAbsolutePath());
                        } else {
                            notifyFailure(url);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object obj) {
                        handleError(url, absolutePath, (Throwable) obj);
                    }
                });
    }
}
