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
import java.util.Objects;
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

/**
 * Singleton that downloads each URL once into the disk cache and reports the result to every
 * listener registered for that URL while it is pending.
 */
public class ResourceDownloader {

    public interface DownloadListener {
        void onSuccess(String str, String str2);
        void onFailure(String str);
    }

    private static final String TAG = "t";
    private static ResourceDownloader instance;
    /**
     * Keyed by URL. A key is present only while its download is pending, and its value is null
     * when the first caller passed no listener.
     */
    private final Map callbacks = new HashMap<>();
    private ResourceDownloader() {
    }

    /**
     * Deletes the partial temp file before reporting, so a failed download leaves no half-written
     * file in the cache directory.
     */
    private void handleError(String str, String str2, Throwable th) {
        th.getMessage();
        File file = new File(str2);
        if (file.exists()) {
            file.delete();
        }
        notifyFailure(str);
    }

    public static ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }

    /**
     * Calls every listener, then drops the key so the next load for this URL starts a fresh
     * download.
     */
    private void notifyFailure(String str) {
        List list = (List) callbacks.get(str);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onFailure(str);
            }
        }
        Objects.toString(list);
        callbacks.remove(str);
    }

    /**
     * Calls every listener with the local path, then drops the key so a later load starts over.
     */
    private void notifySuccess(String str, String str2) {
        List list = (List) callbacks.get(str);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onSuccess(str, str2);
            }
        }
        Objects.toString(list);
        callbacks.remove(str);
    }

    public boolean isPending(String str) {
        if (str == null) {
            return false;
        }
        return callbacks.containsKey(str);
    }

    /**
     * Null or invalid URLs are ignored. A pending URL only gains the listener, without duplicates,
     * and no second download starts.
     */
    public void load(final Context context, final String str, DownloadListener downloadListener) {
        List copyOnWriteArrayList;
        if (str == null || !URLUtil.isValidUrl(str)) {
            return;
        }
        if (callbacks.containsKey(str)) {
            if (downloadListener != null) {
                List list = (List) callbacks.get(str);
                if (list == null) {
                    list = new CopyOnWriteArrayList();
                }
                if (!list.contains(downloadListener)) {
                    list.add(downloadListener);
                }
                callbacks.put(str, list);
            }
            Objects.toString(callbacks.get(str));
            return;
        }
        // The key is stored before download runs because a cache hit calls notifySuccess at once,
        // and that call must find and clear the key.
        if (downloadListener != null) {
            copyOnWriteArrayList = new CopyOnWriteArrayList();
            copyOnWriteArrayList.add(downloadListener);
        } else {
            copyOnWriteArrayList = null;
        }
        callbacks.put(str, copyOnWriteArrayList);
        Objects.toString(copyOnWriteArrayList);
        download(context, str);
    }

    /**
     * Only detaches the listener. The key stays, so the download still runs and still clears the
     * key when it ends.
     */
    public void removeCallback(String str, DownloadListener downloadListener) {
        if (str == null || !URLUtil.isValidUrl(str) || !callbacks.containsKey(str)) {
            return;
        }
        List list = (List) callbacks.get(str);
        if (list != null) {
            list.remove(downloadListener);
        }
    }

    /**
     * Copies the stream into the file at str in 8192-byte chunks. The loop stops early once
     * singleEmitter.isDisposed() returns true, and then nothing is reported. Both streams are closed in
     * every case.
     */
    public static SingleOnSubscribe streamToFile(final InputStream inputStream, final String str) {
        return new SingleOnSubscribe() {
            @Override
            public void subscribe(SingleEmitter singleEmitter) {
                FileOutputStream fos = null;
                File file = new File(str);
                try {
                    fos = new FileOutputStream(file);
                    byte[] bArr = new byte[8192];
                    while (!singleEmitter.isDisposed()) {
                        int read = inputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        fos.write(bArr, 0, read);
                    }
                    fos.flush();
                    if (!singleEmitter.isDisposed()) {
                        singleEmitter.onSuccess(file);
                    }
                } catch (Exception e) {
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

    /**
     * A cached file is reported at once. Otherwise only network URLs are fetched, and any non-200
     * status becomes an error, which deletes the temp file.
     */
    private void download(final Context context, final String str) {
        final AssetCache instance2 = AssetCache.getInstance(context);
        File cachedFile = instance2.getCachedFile(str);
        if (cachedFile != null) {
            notifySuccess(str, cachedFile.getAbsolutePath());
            return;
        }
        if (!URLUtil.isNetworkUrl(str)) {
            ((SdkLog) null).log(TAG, "invalid url: " + str);
            notifyFailure(str);
            return;
        }
        // If AssetCache.toFileName gives "abc", the download goes to "<cache dir>/abc.tmp" before
        // instance2.put files it under the URL.
        final String absolutePath = new File(instance2.getCacheDirectoryPath(), AssetCache.toFileName(str) + ".tmp").getAbsolutePath();
        Single.create(NetworkRequests.get(str)).subscribeOn(Schedulers.io())
                .flatMap(new Function() {
                    @Override
                    public SingleSource apply(Object obj) {
                        HttpUtil.HttpResponse httpResponse = (HttpUtil.HttpResponse) obj;
                        if (httpResponse.statusCode == 200) {
                            return Single.create(streamToFile((InputStream) httpResponse.body, absolutePath))
                                    .map(obj2 -> instance2.put(str, (File) obj2)).subscribeOn(Schedulers.io());
                        }
                        return Single.error(new Throwable(""));
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object obj) {
                        File file = (File) obj;
                        String str3 = TAG;
                        // Reports failure if the returned file no longer exists.
                        if (file.exists()) {
                            notifySuccess(str, file.getAbsolutePath());
                        } else {
                            notifyFailure(str);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object obj) {
                        handleError(str, absolutePath, (Throwable) obj);
                    }
                });
    }
}
