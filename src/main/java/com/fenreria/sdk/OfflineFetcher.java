/*
 * Sends conditional GET requests for a URL that may already be stored offline: one method for HTML
 * pages and one for other resources, differing only in the flag passed to CacheUtils.getCachePath
 * and in the log text. Validators are taken from the headers OfflineCacheStore saved for the URL,
 * but only when a local cache path also exists; the caller's headers are copied except User-Agent.
 * A request that throws is logged and returned as null, so callers must handle a null result.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineFetcher {

    private final OfflineCacheStore store;

    public OfflineFetcher(OfflineCacheStore store) {
        this.store = store;
    }

    /**
     * timeout is narrowed to int for the builder; the headers map is read as String names to
     * String values.
     */
    public HttpResult fetchHtml(Context context, String targetUrl, Map headers, long timeout) {
        String localPath = CacheUtils.getCachePath(context, targetUrl, true);
        Map<String, List<String>> cacheHeaders = store.readHeaders(targetUrl);
        String lastModifiedDate = null;
        String eTag = null;
        // Without both a cache path and stored headers, the request carries no validators. For
        // Last-Modified and ETag, matched case-insensitively, the first value in the list is used;
        // empty lists are skipped, and a later matching entry overwrites an earlier one.
        if (localPath != null && cacheHeaders != null) {
            Set<Map.Entry<String, List<String>>> entries = cacheHeaders.entrySet();
            for (Map.Entry<String, List<String>> entry : entries) {
                String field = entry.getKey();
                List<String> values = entry.getValue();
                if (values == null || values.size() == 0) {
                    continue;
                }
                if (field.equalsIgnoreCase("Last-Modified")) {
                    lastModifiedDate = values.get(0);
                } else if (field.equalsIgnoreCase("ETag")) {
                    eTag = values.get(0);
                }
            }
        }
        HttpUtil.HttpRequestBuilder builder = new HttpUtil.HttpRequestBuilder(targetUrl)
                .setTimeout((int) timeout);
        if (headers != null) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Null names are skipped, and so is User-Agent in any letter case, so a caller
                // cannot set it through this map.
                if (entry.getKey() == null || entry.getKey().equalsIgnoreCase("User-Agent")) {
                    continue;
                }
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (lastModifiedDate != null) {
            builder.addHeader("If-Modified-Since", lastModifiedDate);
        }
        if (eTag != null) {
            builder.addHeader("If-None-Match", eTag);
        }
        // max-age=0 asks HTTP caches along the path to revalidate with the origin instead of
        // serving a stored copy.
        builder.addHeader("Cache-Control", "max-age=0");
        long startTs = System.currentTimeMillis();
        HttpUtil httpUtil = builder.build();
        try {
            HttpResult response = httpUtil.execute();
            response.close();
            return response;
        } catch (Exception e) {
            // Elapsed time is logged in seconds, e.g. 2500 ms since startTs logs as 2.5s.
            Log.e("OfflineFetcher", "download html: " + UrlUtils.urlForLog(targetUrl) + " error , used: "
                    + (System.currentTimeMillis() - startTs) / 1000.0f + "s"
                    + "\n" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Same steps as fetchHtml, except that false is passed to getCachePath.
     */
    public HttpResult fetchResource(Context context, String targetUrl, Map headers, long timeout) {
        String localPath = CacheUtils.getCachePath(context, targetUrl, false);
        Map<String, List<String>> cacheHeaders = store.readHeaders(targetUrl);
        String lastModifiedDate = null;
        String eTag = null;
        if (localPath != null && cacheHeaders != null) {
            Set<Map.Entry<String, List<String>>> entries = cacheHeaders.entrySet();
            for (Map.Entry<String, List<String>> entry : entries) {
                String field = entry.getKey();
                List<String> values = entry.getValue();
                if (values == null || values.size() == 0) {
                    continue;
                }
                if (field.equalsIgnoreCase("Last-Modified")) {
                    lastModifiedDate = values.get(0);
                } else if (field.equalsIgnoreCase("ETag")) {
                    eTag = values.get(0);
                }
            }
        }
        HttpUtil.HttpRequestBuilder builder = new HttpUtil.HttpRequestBuilder(targetUrl)
                .setTimeout((int) timeout);
        if (headers != null) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (entry.getKey() == null || entry.getKey().equalsIgnoreCase("User-Agent")) {
                    continue;
                }
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (lastModifiedDate != null) {
            builder.addHeader("If-Modified-Since", lastModifiedDate);
        }
        if (eTag != null) {
            builder.addHeader("If-None-Match", eTag);
        }
        builder.addHeader("Cache-Control", "max-age=0");
        long startTs = System.currentTimeMillis();
        HttpUtil httpUtil = builder.build();
        try {
            HttpResult response = httpUtil.execute();
            response.close();
            return response;
        } catch (Exception e) {
            Log.e("OfflineFetcher", "download resource: " + UrlUtils.urlForLog(targetUrl) + " error , used: "
                    + (System.currentTimeMillis() - startTs) / 1000.0f + "s"
                    + "\n" + e.getLocalizedMessage());
        }
        return null;
    }
}
