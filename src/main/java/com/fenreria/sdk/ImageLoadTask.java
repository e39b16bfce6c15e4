/*
 * Loads one image for a URL, first from the on-disk asset cache and otherwise by downloading it to
 * a numbered temp file, then decodes it through the ImageTarget and hands the result to an
 * optional ImageView and callback on the Android main thread. load() builds the pipeline: the
 * cache branch and the download branch are concatenated and only the first decoded item is taken,
 * so the download runs only when the cache branch completes empty. The view and callback are held
 * weakly and read only when the result or failure arrives.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

final class ImageLoadTask {

    /**
     * One thread shared by all tasks: downloaded images are observed here, so saveToCache runs one
     * call at a time across tasks.
     */
    private static final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String url;
    private final int width;
    private final int height;
    private final ImageTarget target;

    private WeakReference imageViewRef;
    private WeakReference callbackRef;

    public ImageLoadTask(Context context, String url, int width, int height, ImageTarget target) {
        // Keeping the application context means a task that outlives an Activity does not hold on
        // to that Activity.
        this.context = context.getApplicationContext();

        this.url = url;
        this.width = width;
        this.height = height;
        this.target = target;
    }

    /**
     * Emits the cached file if present and decodes it, both on the IO scheduler; no file or a null
     * decode leaves the stream empty.
     */
    private Observable createLoadObservable(final String targetUrl) {
        return Observable.create(
                emitter -> emitCachedFile(targetUrl, emitter)
        )
                .flatMap(
                        o -> {
                            File srcFile = (File) o;
                            return decodeFile(srcFile);
                        }
                )
                .subscribeOn(Schedulers.io());
    }

    private ObservableOnSubscribe createFileSource(final Context context, final File srcFile, final int width, final int height) {
        return new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                // A null decode result emits nothing and just completes, so a failed decode reads
                // as no result.
                Object bmp = target.decode(context, srcFile, width, height);
                if (bmp != null) {
                    emitter.onNext(bmp);
                }

                emitter.onComplete();
            }
        };
    }

    private ObservableSource decodeFile(final File srcFile) {
        return Observable.create(createFileSource(context, srcFile, width, height));
    }

    private static ObservableSource saveResponseToFile(final String tempFilePath, HttpUtil.HttpResponse resp) {
        ObservableSource bmpSource = null;
        // Only status 200 is written to disk; any other status completes empty, and since the
        // cache branch was already empty, the load then ends in onFailure.
        if (resp.statusCode == 200) {
            bmpSource = Single.create(ResourceDownloader.streamToFile((InputStream) resp.body, tempFilePath)).subscribeOn(Schedulers.io()).toObservable();
        } else {
            bmpSource = Observable.empty();
        }
        return bmpSource;
    }

    private static ObservableSource emptyOnError(Throwable throwable) {
        return Observable.empty();
    }

    /**
     * Runs on the main thread; a view or callback that was never set or has been collected is
     * skipped.
     */
    private void deliverResult(Object bitmap) {
        if (imageViewRef != null) {
            ImageView imgView = (ImageView) imageViewRef.get();
            if (imgView != null) {
                target.display(imgView, bitmap);
            }
        }

        if (callbackRef != null) {
            ImageCallback callback = (ImageCallback) callbackRef.get();
            if (callback != null) {
                callback.onData(bitmap);
            }
        }
    }

    private void saveToCache(String tempFilePath, AssetCache cache, Object bitmap) {
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            return;
        }
        // A cache entry with the same byte length counts as a duplicate, so the temp file is
        // deleted; otherwise the temp file itself is handed to the cache under the URL.
        File cacheFile = cache.getCachedFile(url);
        if (cacheFile != null && cacheFile.length() == tempFile.length()) {
            Log.w("FenreRia", "save image, already exists.");
            tempFile.delete();
        } else {
            cache.put(url, new File(tempFilePath));
        }
    }

    private void emitCachedFile(String targetUrl, ObservableEmitter emitter) {
        AssetCache cache = AssetCache.getInstance(context);

        String fileName = AssetCache.toFileName(targetUrl);
        File targetFile = new File(cache.getCacheDirectoryPath(), fileName);
        if (targetFile.exists()) {
            emitter.onNext(targetFile);
        }
        emitter.onComplete();
    }

    // numbers temp files, names repeat after 100
    private static int tempCounter = 0;

    private Observable downloadToTemp(String targetUrl) {
        final AssetCache cache = AssetCache.getInstance(context);
        int num = 0;
        // The counter is shared by every task, so it is incremented under the class lock; the
        // modulo comes afterward, e.g. counts 7, 100 and 123 give the suffixes .07.tmp, .00.tmp
        // and .23.tmp.
        synchronized (ImageLoadTask.class) {
            tempCounter += 1;
            num = tempCounter;
        }
        num %= 100;
        String suffix = String.format(Locale.ENGLISH, ".%02d.tmp", num);
        String fileName = AssetCache.toFileName(targetUrl) + suffix;

        File tempFile = new File(cache.getCacheDirectoryPath(), fileName);
        final String tempFilePath = tempFile.getAbsolutePath();
        // Request, save and decode run on IO threads; observeOn then moves the decoded item to
        // decodeExecutor before saveToCache, which uses the temp path captured above.
        Observable bmpSource = Single.create(
                NetworkRequests.get(url)
        ).subscribeOn(
                Schedulers.io()
        )
                .toObservable()
                // 保存到临时文件
                .flatMap(resp -> saveResponseToFile(tempFilePath, (HttpUtil.HttpResponse) resp))
                // 从临时文件加载数据
                .flatMap(savedFile -> decodeFileSource((File) savedFile))
                .observeOn(
                        Schedulers.from(
                                decodeExecutor

                        )
                )
                .doOnNext(bitmap -> saveToCache(tempFilePath, cache, bitmap));
        return bmpSource;
    }

    private ObservableSource decodeFileSource(final File srcFile) {
        return Observable.create(createFileSource(context, srcFile, width, height));
    }

    /**
     * Reached when neither branch yields an image (firstOrError fails on an empty stream) or when
     * a download step errors; the callback gets onFinished instead of onData.
     */
    private void onFailure(Throwable throwable) {
        throwable.printStackTrace();
        if (callbackRef != null) {
            ImageCallback callback = (ImageCallback) callbackRef.get();
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    public Marker load() {

        // 1. 尝试load缓存文件
        Observable cachedObservable = createLoadObservable(url);
        // 1.取不到缓存，不推送结果
        cachedObservable = cachedObservable.onErrorResumeNext(throwable -> emptyOnError((Throwable) throwable));

        // concat subscribes to the download only after the cache branch completes, and
        // firstOrError stops after the first item, so a cache hit does not touch the network.
        Observable observable = Observable.concat(
                cachedObservable,
                downloadToTemp(url)
        );

        // An empty stream becomes a NoSuchElementException error here.
        Single single = observable.firstOrError();
        // main thread
        single = single.observeOn(AndroidSchedulers.mainThread());
        Disposable observer = single.subscribe(
                bitmap -> deliverResult(bitmap),
                throwable -> onFailure((Throwable) throwable));

        return new DisposableMarker(observer);
    }

    public void setImageView(ImageView imgView) {
        imageViewRef = new WeakReference(imgView);
    }

    public void setCallback(ImageCallback callback) {
        callbackRef = new WeakReference(callback);
    }
}
