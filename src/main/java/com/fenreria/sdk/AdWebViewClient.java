package com.fenreria.sdk;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * AdWebView's page client: it answers the page's requests from the offline page cache when it
 * holds them.
 */
public class AdWebViewClient extends WebViewClient {
    private WeakReference<Activity> activity;
    private WebViewClientCallbacks callbacks;

    /** What the client reads from its view. */
    public interface WebViewClientCallbacks {
        Activity getActivity();

        String getCurrentUrl();

        String getStartOriginUrl();

        long getStartWebLevel();

        boolean isLoading();
    }

    public AdWebViewClient(Activity activity, WebViewClientCallbacks callbacks) {
        // Held weakly so the client does not keep the activity alive.
        this.activity = new WeakReference<>(activity);
        this.callbacks = callbacks;
    }

    /**
     * Called for every URL the view loads, javascript: ones included; a hook for subclasses.
     */
    public void onLoadUrl(String url) {
    }

    /**
     * Runs setup that the view asked for before the client existed; a hook for subclasses.
     */
    public void applyPendingInit() {
    }

    /**
     * Drops the view and activity; the client then answers nothing from the cache.
     */
    public void release() {
        activity.clear();
        callbacks = null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Read callbacks once into a local, because release() can null the field between the check
        // and the use.
        WebViewClientCallbacks host = callbacks;
        // Returning null lets the WebView load the request from the network itself.
        if (host == null || host.getStartOriginUrl() == null) {
            return null;
        }
        // Main-frame requests are flagged so page loads and subresources can be answered
        // differently.
        return WebResponseBuilder.loadResponse(view, request.getUrl().toString(), host.getStartOriginUrl(),
                request.isForMainFrame());
    }
}
