package com.fenreria.sdk;

import android.net.Uri;

import java.net.URL;

/**
 * URL keys of the SDK: a page is known by its URL without the #fragment.
 */
public abstract class UrlUtils {
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        // Only the first '#' matters, and the query stays: "a.html?x=1#y#z" becomes "a.html?x=1".
        int hash = url.indexOf('#');
        return hash >= 0 ? url.substring(0, hash) : url;
    }

    public static String toKey(String url) {
        return normalizeUrl(url);
    }

    /**
     * The key a page's cache config is stored under: the normalized URL.
     */
    public static String getCacheKey(String url) {
        return normalizeUrl(url);
    }

    /**
     * "scheme://host[:port]" with no trailing slash.
     */
    public static String getOrigin(String url) {
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getHost();
        return uri.getPort() != -1 ? origin + ":" + uri.getPort() : origin;
    }

    /**
     * True when the request is for the page itself rather than one of its resources.
     */
    public static boolean needsPrefetch(String url, String cacheKey) {
        return url != null && cacheKey != null && normalizeUrl(url).equals(normalizeUrl(cacheKey));
    }

    public static boolean isSameUrl(String url, String other) {
        return url != null && other != null && normalizeUrl(url).equals(normalizeUrl(other));
    }

    public static String toLogString(String url) {
        return urlForLog(url);
    }

    /**
     * The URL without its query, which may carry ids.
     */
    public static String urlForLog(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        // Cutting at the first '?' also drops any fragment after it. "a#b" has no '?' and is
        // returned whole.
        return query >= 0 ? url.substring(0, query) : url;
    }

    /**
     * Permission keys from the most specific to the least: host and path, then host.
     */
    public static String[] toLevelKeys(URL url) {
        return new String[] {url.getHost() + url.getPath(), url.getHost()};
    }

    /**
     * The most specific permission key of a URL, the first of toLevelKeys; null when malformed.
     */
    public static String toLevelKey(String url) {
        try {
            return toLevelKeys(new URL(url))[0];
        } catch (Exception e) {
            return null;
        }
    }
}
