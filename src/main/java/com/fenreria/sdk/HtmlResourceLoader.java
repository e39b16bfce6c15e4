/*
 * Downloads an HTML page and the files it references, for offline use. load fetches the page,
 * reusing cached bytes while they are unexpired and otherwise going over HTTP with 304
 * revalidation. It then collects URLs from img, link, script and style tags and resolves each one
 * to a local file path. For stylesheets it also resolves the url() values in their background
 * rules. Every url and path pair is recorded in a CacheConfig, which the status reporter saves
 * when the whole chain completes. The fields url, usedCache and store hold the state of one load
 * and are shared by Rx stages on the io and main threads.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class HtmlResourceLoader {
    private final OfflineFetcher httpClient;
    private final OfflineCacheStore resourceCache;
    private final OfflineConfigManager statusReporter;
    private LoadCallback listener;
    private String url;
    /**
     * fetchWithCache sets this when the page came from disk, and resolveLocalPath then returns a
     * cached resource without checking whether it has expired.
     */
    private boolean usedCache = false;
    private final Context context;
    /**
     * Each load creates a new one. readCachedBytes and fetchWithCache set its html entry, and the
     * resource stages add entries to it.
     */
    private CacheConfig store;


    private static final String TAG = "HtmlResourceLoader";
    
    /**
     * build returns the same loader each time, so every build call on one Builder shares a single
     * instance.
     */
    public static class Builder {

        private final HtmlResourceLoader loader;

        public Builder(Context context, OfflineConfigManager statusReporter, OfflineFetcher httpClient, OfflineCacheStore resourceCache) {
            loader = new HtmlResourceLoader(context, statusReporter, httpClient, resourceCache);
        }
        public Builder setListener(LoadCallback listener) {
            loader.listener = listener;
            return this;
        }
        
        public HtmlResourceLoader build() {
            return loader;
        }
    }

    public HtmlResourceLoader(Context context, OfflineConfigManager statusReporter, OfflineFetcher httpClient, OfflineCacheStore resourceCache) {
        this.context = context;
        this.statusReporter = statusReporter;
        this.httpClient = httpClient;
        this.resourceCache = resourceCache;
    }

    public interface LoadCallback {
        void onLoaded(String url, String html);
        void onFailed(String url);
    }

    private static String resolveUrl(String baseUrl, String file) {
        if (file.startsWith("//")) {
            // Protocol-relative: takes the page's scheme.
            return baseUrl.substring(0, baseUrl.indexOf(':') + 1) + file;
        } else if (file.startsWith("/")) {
            return UrlUtils.getOrigin(baseUrl) + file;
        } else if (!file.startsWith("http")) {
            int index = baseUrl.lastIndexOf("/");
            // If there is no slash, or the only slash is the first character, the relative name is
            // returned unresolved.
            if (index <= 0 || index > baseUrl.length())
                return file;
            return baseUrl.substring(0, index+1) + file;
        }
        return file;
    }

    /**
     * Tag names listed in excludes are skipped; for example {"img"} drops every img src. img,
     * script and style give their src and link gives its href. Each value goes through
     * resolveCssUrl, so data: URLs and empty values are dropped, and the Set removes duplicates.
     * If the bytes cannot be decoded, the result is an empty set.
     */
    public static Set extractResources(final String baseUrl, byte[] htmlData, String[] excludes) {
        Set excludeSet = new HashSet();
        if (excludes != null && excludes.length > 0) {
            excludeSet.addAll(Arrays.asList(excludes));
        }
        
        final boolean isImgLoaded = !excludeSet.contains("img");
        final boolean isLinkLoaded = !excludeSet.contains("link");
        final boolean isScriptLoaded = !excludeSet.contains("script");
        final boolean isStyleLoaded = !excludeSet.contains("style");
        
        final Set urls = new HashSet();
        String htmlString = null;
        try {
            htmlString = IoUtils.bytesToString(htmlData, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (htmlString != null) {
            HtmlParser.parse(htmlString, new HtmlParser.HtmlTagHandler() {
                @Override
                public boolean handleTag(boolean isOpening, String tag, Editable attributes, Attributes bundle) {
                    if (isOpening == true) {
                        String value = null;
                        boolean addValue = false;
                        
                        if ("img".equals(tag) && isImgLoaded == true) {
                            value = HtmlParser.getAttribute(bundle, "src");
                            addValue = true;
                        } else if ("link".equals(tag) && isLinkLoaded == true) {
                            value = HtmlParser.getAttribute(bundle, "href");
                            addValue = true;
                        } else if ("script".equals(tag) && isScriptLoaded == true) {
                            value = HtmlParser.getAttribute(bundle, "src");
                            addValue = true;
                        } else if ("style".equals(tag) && isStyleLoaded == true) {
                            value = HtmlParser.getAttribute(bundle, "src");
                            addValue = true;
                        }
                        
                        if (addValue == true && value != null) {
                            String cssUrl = resolveCssUrl(baseUrl, value);
                            if (cssUrl != null) {
                                urls.add(cssUrl);
                            }
                        }
                    }
                    return false;
                }
            });
        }
        return urls;
    }

    /**
     * Tries the cache first while the entry is unexpired. After that it fetches with a 10000
     * timeout argument. With no response it falls back to cached bytes, even expired ones. A 304
     * reuses the cached bytes and stores the new headers, and a 2xx saves the body. Any other
     * status returns null, which load turns into an error.
     */
    private byte[] fetchWithCache(String url) {
        if (!resourceCache.isCacheExpired(url)) {
            byte[] data = readCachedBytes(url);
            if (data != null) {
                usedCache = true;
                return data;
            }
        }
        
        HttpResult response = httpClient.fetchHtml(context, url, null, 10000L);
        if (response == null) {
            byte[] data = readCachedBytes(url);
            if (data != null) {
                usedCache = true;
            }
            return data;
        }

        try {
            Map headers = response.getHeaders();
            if (response.getStatusCode() == 304) {
                byte[] data = readCachedBytes(url);
                if (data != null) {
                    usedCache = true;
                    // update resource config
                    resourceCache.saveHeaders(url, headers);
                    // getHtml is non-null here only because readCachedBytes, two lines above, has
                    // just set the html entry on store.
                    store.getHtml().setUpdateTime(System.currentTimeMillis());
                }
                return data;
            } else if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                byte[] data = null;
                try {
                    data = IoUtils.readBytes(response.getBody());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    return null;
                }
                resourceCache.saveHeaders(url, headers);

                String filePath = resourceCache.saveResource(url, data);
                
                CacheConfig.CacheEntry entry = new CacheConfig.CacheEntry();
                entry.setUrl(url);
                entry.setPath(filePath);
                entry.setResponseTime(System.currentTimeMillis());
                entry.setUpdateTime(System.currentTimeMillis());
                // Replaces any entry readCachedBytes set earlier with one that carries the
                // response and update times.
                store.setHtml(entry);

                return data;
            } else {
                return null;
            }
        } finally {
            // Runs on every branch, including the early returns, so the response is always closed
            // once it exists.
            response.close();
        }
    }

    /**
     * Follows the same cache, fetch and 304 order as fetchWithCache but uses an 8000 timeout
     * argument. It returns a file path instead of bytes and never writes to store. A null result
     * means the resource has no local file.
     */
    private String resolveLocalPath(String url) {
        if (usedCache) {  // Might be updated by fetchWithCache.
            File cacheFile = resourceCache.getResourceFile(url);
            String cachePath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
            if (cachePath != null) {
                return cachePath;
            }
        }

        if (!resourceCache.isCacheExpired(url)) {
            File cacheFile = resourceCache.getResourceFile(url);
            String cachePath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
            if (cachePath != null) {
                return cachePath;
            }
        }

        HttpResult response = httpClient.fetchResource(context, url, null, 8000L);
        if (response == null) {
            File cacheFile = resourceCache.getResourceFile(url);
            String cachePath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
            if (cachePath == null) {
                Log.e(TAG, "offlineResource error: response error, cache not found.");
            }
            return cachePath;
        }

        try {
            Map headers = response.getHeaders();
            if (response.getStatusCode() == 304) {
                File cacheFile = resourceCache.getResourceFile(url);
                String cachePath = cacheFile != null ? cacheFile.getAbsolutePath() : null;
                if (cachePath != null) {
                    // update resource config
                    resourceCache.saveHeaders(url, headers);
                } else {
                    Log.e(TAG, "offlineResource error: response 304, cache not found.");
                }
                return cachePath;
            } else if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                byte[] data = null;
                try {
                    data = IoUtils.readBytes(response.getBody());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    return null;
                }
                // update resource config
                resourceCache.saveHeaders(url, headers);

                return resourceCache.saveResource(url, data);
            } else {
                return null;
            }
        } finally {
            response.close();
        }
    }

    /**
     * Maps each URL to a one-item Observable of {url, path} on the io scheduler. The array always
     * has two slots, and the path may be null.
     */
    private Function createLocalPathMapper() {
        return new Function() {
            public ObservableSource toObservable(final String url) {
                return Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter observableEmitter) {
                        Log.d(TAG, "offlineResource: Thread = " + Thread.currentThread().getName());
                        String filePath = resolveLocalPath(url);
                        observableEmitter.onNext(new String[] { url, filePath });
                        observableEmitter.onComplete();
                    }
                }).subscribeOn(SchedulerProvider.io());
            }

            @Override
            public Object apply(Object o) {
                return toObservable((String) o);
            }
        };
    }

    /**
     * As a side effect, store's html entry points at this file whenever the file exists, even if
     * reading it then fails.
     */
    private byte[] readCachedBytes(String url) {
        File cacheFile = resourceCache.getResourceFile(url);
        if (cacheFile == null) {
            return null;
        }


        CacheConfig.CacheEntry entry = new CacheConfig.CacheEntry();
        entry.setUrl(url);
        entry.setPath(cacheFile.getPath());
        store.setHtml(entry);

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(cacheFile);
            return IoUtils.readBytes(fin);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Reads the stylesheet as UTF-8; if the file cannot be read, the result is an empty set.
     */
    private static Set extractCssUrls(String baseUrl, String path) {
        Set list = new HashSet();
        FileInputStream fInputStream = null;
        String cssString = null;
        try {
            fInputStream = new FileInputStream(path);
            cssString = IoUtils.readString(fInputStream, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (cssString == null) {
            return list;
        }

        // The capture stops at the first ')', so several rules on one line each give their own
        // url; resolveCssUrl then strips quotes and spaces.
        Pattern p = Pattern.compile("background(?:-image)?:\\s*url\\(([^)]+)\\)");
        Matcher m = p.matcher(cssString);
        while (m.find()) {
            String url = m.group(1);
            if (url != null && url.length() > 0) {
                String cssUrl = resolveCssUrl(baseUrl, url);
                if (cssUrl != null) {
                    list.add(cssUrl);
                }
            }
        }
        return list;
    }

    /**
     * Backslashes become spaces and every space is then removed. For example \"img/a b.png\"
     * becomes img/ab.png. Only double quotes are removed.
     */
    private static String resolveCssUrl(String baseUrl, String match) {
        String cleaned = match.replaceAll("\"", "");
        cleaned = cleaned.replace('\\', ' ');
        cleaned = cleaned.replaceAll(" ", "");

        if (TextUtils.isEmpty(cleaned)) {
            return null;
        }
        // Skip any embedded data urls
        if (cleaned.startsWith("data:")) {
            return null;
        }

        // Relative to baseUrl: the HTML file, or the stylesheet that holds the url()
        return resolveUrl(baseUrl, cleaned);
    }

    /**
     * Starts the asynchronous load. Each call replaces url and store and clears usedCache, so a
     * loader should run one load at a time. The listener gets onLoaded on completion, or on error
     * when cached HTML already exists; otherwise it gets onFailed.
     */
    public void load(final String url, final String[] excludes) {
        this.url = url;
        usedCache = false;
        final long startTime = System.currentTimeMillis();
        // Captured now so the error handler can look for a cached copy of the page.
        final String cacheDir = CacheUtils.getCacheDir(context);
        
        store = new CacheConfig();
        store.setHtmlUrl(UrlUtils.getCacheKey(url));

        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter observableEmitter) {
                Log.d(TAG, "offlineResource: Thread = " + Thread.currentThread().getName());
                byte[] htmlData = fetchWithCache(url);
                if (htmlData != null) {
                    observableEmitter.onNext(htmlData);
                } else {
                    observableEmitter.onError(new IOException("html null"));
                }
                // Once onError has been emitted, this onComplete is ignored, so a failed page
                // fetch never reaches the completion action.
                observableEmitter.onComplete();
            }
        })
        .subscribeOn(SchedulerProvider.io())
        .flatMap(new Function() {
            public ObservableSource toUrlArray(byte[] htmlData) {
                Set urls = extractResources(url, htmlData, excludes);
                Log.d(TAG, "offlineResource: " + "urls = " + urls + ", Thread = " + Thread.currentThread().getName());
                // If no resources are found, nothing is emitted here, and the chain still
                // completes, saves the config and reports onLoaded.
                return Observable.fromArray(urls.toArray(new String[] { }));
            }

            @Override
            public Object apply(Object o) {
                return toUrlArray((byte[]) o);
            }
        })
        .flatMap(new Function() {
            public ObservableSource cacheUrl(final String url) {
                // Registers the resource in store on the main thread before its path is resolved.
                return Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter observableEmitter) {
                        CacheConfig.CacheEntry entry = new CacheConfig.CacheEntry();
                        entry.setUrl(url);
                        store.addResource(entry);

                        observableEmitter.onNext(url);
                        observableEmitter.onComplete();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread());
            }

            @Override
            public Object apply(Object o) {
                return cacheUrl((String) o);
            }
        })
        .flatMap(createLocalPathMapper()) // resolve filepath.
        .flatMap(new Function() {
            public ObservableSource maybeLoadCss(String[] urlAndFilePath) {
                String resourceUrl = urlAndFilePath[0];
                String filePath = urlAndFilePath[1];
                Observable x = null;

                // A stylesheet that failed to download has no file to read.
                if (resourceUrl.endsWith(".css") && filePath != null) {
                    Set urls = extractCssUrls(resourceUrl, filePath);
                    Log.d(TAG, "offlineResource: " + "sub urls = " + urls + ", Thread = " + Thread.currentThread().getName());
                    if (urls.size() > 0) {
                        x = Observable.fromArray(urls.toArray(new String[] { })).flatMap(createLocalPathMapper());
                    }
                }
                if (x != null) {
                    // The stylesheet's own pair comes first and its background files follow, so
                    // both get recorded.
                    return Observable.just(urlAndFilePath).concatWith(x);
                } else {
                    return Observable.just(urlAndFilePath);
                }
            }

            @Override
            public Object apply(Object o) {
                return maybeLoadCss((String[]) o);
            }
        })
        .flatMap(new Function() {
            public ObservableSource recordEntry(final String[] pair) {// Record the corresponding relationship between url and file.
                return Observable.create(new ObservableOnSubscribe() {
                    @Override
                    public void subscribe(ObservableEmitter observableEmitter) {
                        String url = pair[0];
                        String filePath = pair[1];

                        // A pair with no file path is passed on without being recorded in store.
                        if (filePath != null) {
                            store.updateAsset(url, filePath, System.currentTimeMillis());
                        }

                        observableEmitter.onNext(pair);
                        observableEmitter.onComplete();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread());
            }

            @Override
            public Object apply(Object o) {
                return recordEntry((String[]) o);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer() {
            public void onResult(String[] urlAndFilePath) {
                if (urlAndFilePath.length != 2) {
                    return;
                }

                final String url = urlAndFilePath[0];
                final String filePath = urlAndFilePath[1];

                Log.d(TAG, "offlineResource: " + "done, Thread = " + Thread.currentThread().getName()
                        + ", url = " + url + ", filePath = " + filePath);
            }

            @Override
            public void accept(Object o) {
                onResult((String[]) o);
            }
        }, new Consumer() {
            // Any error ends the whole load, and store is not saved on this path. The listener
            // gets onLoaded with null HTML if CacheUtils finds an older cached page, and onFailed
            // otherwise.
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "offlineResource: " + throwable.getMessage());

                boolean htmlSuccess = CacheUtils.findCachedHtml(cacheDir, url, true) != null;

                Log.d(TAG, String.format("handle, done offline html: %s, htmlSuccess: %s, success: %s, used: %dms", 
                    HtmlResourceLoader.this.url, String.valueOf(htmlSuccess), false, (System.currentTimeMillis() - startTime)));

                if (htmlSuccess) {
                    if (listener != null) {
                        listener.onLoaded(url, null);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(url);
                    }
                }
            }

            @Override
            public void accept(Object o) {
                onFailure((Throwable) o);
            }
        }, new Action() {
            @Override
            public void run() {
                Log.d(TAG, "offlineResource: " + "completed, Thread = " + Thread.currentThread().getName());

                Log.d(TAG, String.format("handle, done offline html: %s, htmlSuccess: %s, success: %s, used: %dms", 
                    HtmlResourceLoader.this.url, true, true, (System.currentTimeMillis() - startTime)));
                
                // The only place the collected config is saved, after every resource stage has
                // finished.
                statusReporter.saveConfig(store);
                
                if (listener != null) {
                    // The HTML argument is null on both success paths, so the listener must read
                    // the page from the cache.
                    listener.onLoaded(url, null);
                }
            }
        });
    }
}
