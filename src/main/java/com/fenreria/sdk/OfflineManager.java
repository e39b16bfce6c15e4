/*
 * Process-wide entry point to an offline HTML cache. One instance wires a config manager, a cache
 * store and a fetcher, then serves cached streams, network fallbacks and prefetches through
 * short-lived loader objects. The shared fetchingUrls set, keyed by UrlUtils.toKey, keeps two
 * fetches of the same URL from running at once; a second caller gets null or an immediate failure.
 * Cache trimming waits until the config manager reports a change, and a trim requested earlier is
 * replayed from that listener.
 */
package com.fenreria.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class OfflineManager {
  private static OfflineManager instance;
  private Context appContext;
  private OfflineConfigManager configManager;
  private OfflineCacheStore cacheStore;
  private OfflineFetcher fetcher;
  private boolean startPending;
  private boolean configLoaded;
  // Keys of the URLs that are currently being fetched
  private Set fetchingUrls = Collections.synchronizedSet(new HashSet());

  private OfflineManager(Context context) {
    appContext = context.getApplicationContext();
    configManager = new OfflineConfigManager(appContext);
    cacheStore = new OfflineCacheStore(appContext, configManager);
    fetcher = new OfflineFetcher(cacheStore);
    // This listener is the only place that sets configLoaded, so a startFreeCache call made before
    // the first config change is deferred via startPending and run from here.
    configManager.setListener(new OfflineConfigManager.ConfigListener() {
      @Override
      public void onConfigChanged() {
        configLoaded = true;
        if (startPending) {
          startFreeCache();
        }
      }
    });
    Application app = null;
    // Only an Application passed in directly is forwarded; passing an Activity gives the monitor
    // null, even though appContext is still set.
    if (context instanceof Application) {
      app = (Application) context;
    }
    new OfflineAppMonitor(app, this, configManager);
  }

  public static OfflineManager getInstance(Context context) {
    // The context given on the first call is kept; contexts passed on later calls are ignored.
    if (instance == null) {
      instance = new OfflineManager(context);
    }
    return instance;
  }

  private void markFetching(String url) {
    if (url == null) {
      return;
    }
    fetchingUrls.add(UrlUtils.toKey(url));
  }

  private boolean isFetching(String url) {
    if (url == null) {
      return false;
    }
    return fetchingUrls.contains(UrlUtils.toKey(url));
  }

  private void unmarkFetching(String url) {
    if (url == null) {
      return;
    }
    fetchingUrls.remove(UrlUtils.toKey(url));
  }

  /**
   * config must be non-null. A missing HTML entry or URL counts as expired, so only a stored URL
   * is checked against the store.
   */
  public boolean isExpired(CacheConfig config) {
    CacheConfig.CacheEntry entry = config.getHtml();
    return entry == null || entry.getUrl() == null || cacheStore.isCacheExpired(entry.getUrl());
  }

  // Fresh for one day after the entry's update time
  public static boolean isCacheFresh(CacheConfig cacheConfig) {
    if (cacheConfig == null) {
      return false;
    }
    CacheConfig.CacheEntry entry = cacheConfig.getHtml();
    if (entry == null) {
      return false;
    }
    // Times are in milliseconds; an entry updated 25 hours ago gives 90,000,000, which is not
    // below 86,400,000, so it is not fresh.
    return System.currentTimeMillis() - entry.getUpdateTime() < 86400000;
  }

  public InputStream openStream(String htmlUrl, String url) {
    return new WebResourceLoader(appContext, configManager, fetcher, cacheStore).readResourceFromCache(htmlUrl, url);
  }

  public InputStream readHtml(String url, Map headers, boolean needCache) {
    WebResourceLoader loader = new WebResourceLoader(appContext, configManager, fetcher, cacheStore);
    InputStream cached = loader.load(url);
    if (cached != null) {
      return cached;
    }
    // A second reader of a URL that is already being fetched gets null instead of starting a
    // duplicate network request.
    if (isFetching(url)) {
      Log.e("OfflineManager", "readHtmlFromNetwork skip: " + url + ", already fetching.");
      return null;
    }
    markFetching(url);
    InputStream stream = loader.open(url, headers, needCache);
    // The key is removed as soon as open returns, so the set guards only the duration of the open
    // call.
    unmarkFetching(url);
    return stream;
  }

  public Map getCacheHeaders(String url) {
    return cacheStore.readHeaders(url);
  }

  public boolean hasCache(String url) {
    return cacheStore.getValidResourceFile(url) != null;
  }

  public void startFreeCache() {
    if (!configLoaded) {
      Log.w("OfflineManager", "startFreeCache error, configs not loaded.");
      // Remembered so that the config listener can call this method again once configs arrive.
      this.startPending = true;
      return;
    }
    this.startPending = false;
    // Trimming runs on the io scheduler and emits no items. The no-op error handler keeps a trim
    // failure from becoming an OnErrorNotImplementedException.
    Observable.create(emitter -> clearCache(emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            value -> ignoreResult((Void) value),
            error -> ignoreError((Throwable) error)
        );
  }

  public void prefetchHtml(String url, final HtmlResourceLoader.LoadCallback callback) {
    prefetchHtmlWithParams(url, null, callback);
  }

  public void prefetchHtmlWithParams(
      String url,
      String[] options,
      final HtmlResourceLoader.LoadCallback callback) {
    // A duplicate prefetch fails at once through the caller's callback, and the key stays in place
    // for the fetch already running.
    if (isFetching(url)) {
      Log.e("OfflineManager", "prefetchHtml skip: " + url + ", already fetching.");
      if (callback != null) {
        callback.onFailed(url);
      }
      return;
    }
    markFetching(url);
    HtmlResourceLoader loader = new HtmlResourceLoader.Builder(appContext, configManager, fetcher, cacheStore)
        .setListener(new HtmlResourceLoader.LoadCallback() {
          @Override
          public void onFailed(String failedUrl) {
            // The key is cleared using the URL the loader reports, before the caller's callback
            // runs.
            unmarkFetching(failedUrl);
            if (callback != null) {
              callback.onFailed(failedUrl);
            }
          }

          @Override
          public void onLoaded(String loadedUrl, String cachedPath) {
            unmarkFetching(loadedUrl);
            if (callback != null) {
              callback.onLoaded(loadedUrl, cachedPath);
            }
          }
        })
        .build();
    loader.load(url, options);
  }

  private void clearCache(ObservableEmitter emitter) {
    cacheStore.trimCache();
    emitter.onComplete();
  }

  private static void ignoreError(Throwable throwable) {
  }

  private static void ignoreResult(Void value) {
  }
}
