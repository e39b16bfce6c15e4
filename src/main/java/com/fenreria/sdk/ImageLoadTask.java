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

/**
 * Loads an image: a cached file is tried first, then a download through a numbered temp file, and
 * results go to a weakly held view and callback on the main thread.
 */
final class ImageLoadTask {

    private static final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String url;
    private final int width;
    private final int height;
    private final ImageConfig decoder;

    private WeakReference imageViewRef;
    private WeakReference callbackRef;

    public ImageLoadTask(Context context, String url, int width, int height, ImageConfig loaderData) {
        // Keeps the application context so the task does not hold an Activity.
        this.context = context.getApplicationContext();

        this.url = url;
        this.width = width;
        this.height = height;
        this.decoder = loaderData;
    }

    private k9.c_2 createLoadObservable(final String targetUrl) {
        return k9.c_2.e(
                emitter -> emitCachedFile(targetUrl, emitter)
        )
                .k(
                        o -> {
                            File srcFile = (File) o;
                            return decodeFile(srcFile);
                        }
                )
                .D(ba.a_2.c());
    }

    private k9.e_2 createFileSource(final Context context, final File srcFile, final int width, final int height) {
        return new k9.e_2() {
            @Override
            public void a(k9.d_2 emitter) {
                // A null decode emits nothing and just completes, so no empty value reaches the
                // callback.
                Object bmp = decoder.decode(context, srcFile, width, height);
                if (bmp != null) {
                    emitter.b(bmp);
                }

                emitter.onComplete();
            }
        };
    }

    private k9.f_2 decodeFile(final File srcFile) {
        return k9.c_2.e(createFileSource(context, srcFile, width, height));
    }

    private static k9.f_2 decodeResponse(final String tempFilePath, HttpUtil.HttpResponse resp) {
        k9.f_2 bmpSource = null;
        if (resp.statusCode == 200) {
            bmpSource = k9.i_2.c(BitmapDecoder.decode((InputStream) resp.body, tempFilePath)).k(ba.a_2.c()).l();
        } else {
            bmpSource = k9.c_2.i();
        }
        return bmpSource;
    }

    private static k9.f_2 emptyOnError(Throwable throwable) {
        return k9.c_2.i();
    }

    private void deliverResult(Object bitmap) {
        if (imageViewRef != null) {
            ImageView imgView = (ImageView) imageViewRef.get();
            if (imgView != null) {
                decoder.setImage(imgView, bitmap);
            }
        }

        if (callbackRef != null) {
            ImageCallback callback = (ImageCallback) callbackRef.get();
            if (callback != null) {
                callback.onSuccess(bitmap);
            }
        }
    }

    private void saveToCache(String tempFilePath, AssetCache cache, Object bitmap) {
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            return;
        }
        File cacheFile = cache.getCachedFile(url);
        // Equal length to the cached file counts as a duplicate; the temp file is deleted rather
        // than replacing the cache entry.
        if (cacheFile != null && cacheFile.length() == tempFile.length()) {
            Log.w("FenreRia", "save image, already exists.");
            tempFile.delete();
        } else {
            cache.put(url, new File(tempFilePath));
        }
    }

    private void emitCachedFile(String targetUrl, k9.d_2 emitter) {
        AssetCache cache = AssetCache.getInstance(context);

        String fileName = AssetCache.toFileName(targetUrl);
        File targetFile = new File(cache.getCacheDirectoryPath(), fileName);
        if (targetFile.exists()) {
            emitter.b(targetFile);
        }
        emitter.onComplete();
    }

    // numbers temp files, names repeat after 100
    private static int tempCounter = 0;

    private k9.c_2 downloadToTemp(String targetUrl) {
        final AssetCache cache = AssetCache.getInstance(context);
        int num = 0;
        // Increment and read are done under the class lock so concurrent tasks get distinct
        // numbers.
        synchronized (ImageLoadTask.class) {
            tempCounter += 1;
            num = tempCounter;
        }
        // Narrows to 0..99 so the two-digit suffix format holds.
        num %= 100;
        String suffix = String.format(Locale.ENGLISH, ".%02d.tmp", num);
        String fileName = AssetCache.toFileName(targetUrl) + suffix;

        File tempFile = new File(cache.getCacheDirectoryPath(), fileName);
        final String tempFilePath = tempFile.getAbsolutePath();
        k9.c_2 bmpSource = k9.i_2.c(
                ImageDownloader.get(url)
        ).k(
                ba.a_2.c()
        )
                .l()
                // 保存到临时文件
                .k(resp -> decodeResponse(tempFilePath, (HttpUtil.HttpResponse) resp))
                // 从临时文件加载数据
                .k(savedFile -> decodeFileSource((File) savedFile))
                .u(
                        ba.a_2.b(
                                decodeExecutor

                        )
                )
                .g(bitmap -> saveToCache(tempFilePath, cache, bitmap));
        return bmpSource;
    }

    private k9.f_2 decodeFileSource(final File srcFile) {
        return k9.c_2.e(createFileSource(context, srcFile, width, height));
    }

    private void onFailure(Throwable throwable) {
        throwable.printStackTrace();
        if (callbackRef != null) {
            ImageCallback callback = (ImageCallback) callbackRef.get();
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * Concatenates the cache and download sources, so the download runs only after the cache
     * source completes; the returned marker wraps the subscription.
     */
    public Marker load() {

        // 1. 尝试load缓存文件
        k9.c_2 cachedObservable = createLoadObservable(url);
        // 1.取不到缓存，不推送结果
        cachedObservable = cachedObservable.w(throwable -> emptyOnError((Throwable) throwable));

        k9.c_2 observable = k9.c_2.c(
                cachedObservable,
                downloadToTemp(url)
        );

        observable = observable.j();
        // main thread
        observable = observable.h(m9.a_2.a());
        n9.b_2 observer = observable.i(
                bitmap -> deliverResult(bitmap),
                throwable -> onFailure((Throwable) throwable));

        return new DelegatingAdapter(observer);
    }

    /**
     * Held weakly; a collected view is silently skipped when results arrive.
     */
    public void setImageView(ImageView imgView) {
        imageViewRef = new WeakReference(imgView);
    }

    public void setCallback(ImageCallback callback) {
        callbackRef = new WeakReference(callback);
    }
}
