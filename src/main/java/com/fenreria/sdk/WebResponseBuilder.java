/*
 * Builds a WebResourceResponse for a WebView request from data available locally: a stream handed
 * over by a pending prefetch request, cached HTML, or an offline cache entry. Headers come from
 * the offline cache or, if absent there, from the buffered stream itself, and the MIME type comes
 * from the URL extension, then Content-Type, then a text/html fallback. A null return means no
 * local stream was found.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WebResponseBuilder {

    private static WebResourceResponse buildResponse(Context context, String url, String cacheKey, Map headers, boolean isMainMedia) {
        InputStream targetStream = null;
        // A URL that needs prefetch is served from its pending request when PendingRequests knows
        // the key; otherwise only main media falls back to readHtml, and other such URLs get no
        // response.
        if (UrlUtils.needsPrefetch(url, cacheKey)) {
            Boolean isFinished = PendingRequests.getInstance().isFinished(cacheKey);
            Object waitLock = PendingRequests.getInstance().getLock(cacheKey);
            if (isFinished != null && waitLock != null) {

                // wait up to 3s for the pending request to deliver its stream
                synchronized (waitLock) {
                    // The wait is skipped if the request has finished by the time the lock is held;
                    // a timeout or interrupt still goes on to take whatever stream exists.
                    if (!Boolean.TRUE.equals(PendingRequests.getInstance().isFinished(cacheKey))) {
                        try {
                            // wait must be called while holding waitLock's monitor; it returns on
                            // notify, after 3000 ms, or on interrupt, and in each case the code
                            // goes on to takeStream.
                            waitLock.wait(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                targetStream = PendingRequests.getInstance().takeStream(cacheKey);

            } else {

                if (isMainMedia) {
                    targetStream = OfflineManager.getInstance(context).readHtml(url, headers, isMainMedia);
                }

            }
        } else {
            targetStream = OfflineManager.getInstance(context).openStream(cacheKey, url);
        }
        if (targetStream == null) {
            return null;
        }

        Map<String, String> headerFields = new HashMap<>();
        Map<String, List<String>> cacheHeaders = OfflineManager.getInstance(context).getCacheHeaders(url);
        if (cacheHeaders == null && (targetStream instanceof WebResourceLoader.BufferedResponseStream)) {
            cacheHeaders = ((WebResourceLoader.BufferedResponseStream) targetStream).getResponseHeaders();
        }
        if (cacheHeaders != null) {
            Set<Map.Entry<String, List<String>>> entries = cacheHeaders.entrySet();
            for (Map.Entry<String, List<String>> entry : entries) {
                String name = entry.getKey();
                List<String> values = entry.getValue();
                // A null list drops the header, while an empty list keeps it with an empty value;
                // only the first value of each list is kept.
                if (values == null) {
                    continue;
                }
                String value = "";
                if (values.size() > 0) {
                    value = values.get(0);
                }
                headerFields.put(name, value);
            }
        }
        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        if (TextUtils.isEmpty(mimeType)) {
            Set<Map.Entry<String, String>> entries = headerFields.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    mimeType = entry.getValue();
                    // Parameters after the ';' are dropped, e.g. text/html; charset=utf-8 becomes
                    // text/html; if the part before the ';' contains charset, no type is taken
                    // from the header. Only the first Content-Type entry is examined.
                    if (mimeType != null && mimeType.contains(";")) {
                        mimeType = mimeType.substring(0, mimeType.indexOf(";"));
                        if (mimeType.contains("charset")) {
                            mimeType = null;
                        }
                    }
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(mimeType)) {
            if (UrlUtils.needsPrefetch(url, cacheKey)) {
                mimeType = "text/html";
            }
        }

        // Status 200, reason ok and utf-8 encoding are fixed regardless of the cached response;
        // mimeType can still be null here for URLs that do not need prefetch.
        return new WebResourceResponse(mimeType, "utf-8", 200, "ok", headerFields, targetStream);
    }

    public static WebResourceResponse loadResponse(WebView webView, String url, String cacheKey, boolean isMainResource) {
        // Passes an empty header map, so readHtml receives no caller headers.
        return buildResponse(webView.getContext(), url, cacheKey, new HashMap(), isMainResource);
    }

}
