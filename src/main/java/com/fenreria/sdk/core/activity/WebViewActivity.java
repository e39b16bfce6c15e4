/*
 * Hosts the page for an ad's link. onCreate builds an AdWebView, a hidden error text and a top
 * progress bar in code, hands them to the web view, registers JsApis and loads the URL from the
 * intent. Lifecycle calls are forwarded to the web view in pairs: resume and foreground with
 * appear, then background with disappear. The activity also serves as
 * ActivityResults.ActivityLauncher by keeping one result listener per request code until that
 * code's result arrives. Back walks the web view's history before finishing.
 */
package com.fenreria.sdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenreria.sdk.ActivityResults;
import com.fenreria.sdk.AdWebView;
import com.fenreria.sdk.JsApis;
import com.fenreria.sdk.R;

/**
 * The in-app page for an ad's link: an AdWebView with the JS bridge (window.fenreria), an error
 * view and a progress bar. With closeOnMarket the page closes once it has opened the Play Store.
 */
public class WebViewActivity extends Activity implements ActivityResults.ActivityLauncher {
    private static final String EXTRA_URL = "com.fenreria.sdk.core.extra_url";
    private static final String EXTRA_CLOSE_ON_MARKET = "com.fenreria.sdk.core.extra_close_on_market";
    private final SparseArray<ActivityResults.ActivityResultListener> resultListeners = new SparseArray<>();
    private AdWebView webView;

    /**
     * onCreate reads both extras; the closeOnMarket flag falls back to false when the extra is
     * absent.
     */
    public static Intent createIntent(Context context, String url, boolean closeOnMarket) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_CLOSE_ON_MARKET, closeOnMarket);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new AdWebView(this) {
        };
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView errorView = new TextView(this);
        errorView.setText(R.string.fenreria_page_error);
        errorView.setVisibility(View.GONE);
        root.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The horizontal style draws a thin bar along the top instead of a spinner.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        final boolean closeOnMarket = getIntent().getBooleanExtra(EXTRA_CLOSE_ON_MARKET, false);
        // bind receives the error view and the progress bar; this activity only adds them and
        // never changes their state itself.
        webView.bind(this, errorView, progressBar);
        // Most callbacks do nothing here; only the title and the market events act.
        webView.setOnActionListener(new AdWebView.AdWebViewListener() {
            @Override
            public void onUrlOverridden() {
            }

            @Override
            public void onTitleReceived(String title) {
                // The page title becomes the activity's title.
                setTitle(title);
            }

            @Override
            public void onPageFinished(boolean isTarget) {
            }

            @Override
            public void onLoadError(boolean isTarget, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                return false;
            }

            @Override
            public void onMarketOpened() {
                // finish runs only when the intent asked for closeOnMarket.
                if (closeOnMarket) {
                    finish();
                }
            }

            @Override
            public void onPageCommitted(boolean isTarget) {
            }

            @Override
            public void onPageStartedCallback(boolean isTarget) {
            }
        });
        // The bridge object is added under the name fenreria before startLoad begins the first
        // load.
        webView.addJsInterface("fenreria", new JsApis());
        webView.startLoad(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView's own onResume comes first, then AdWebView's foreground and appear signals,
        // which onPause reverses.
        webView.onResume();
        webView.onForeground();
        webView.onAppear();
    }

    @Override
    protected void onPause() {
        // Both signals go out before super.onPause, so they run while the activity is still
        // pausing.
        webView.onBackground();
        webView.onDisappear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy and must not be used after this point.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first and finishes only at the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, ActivityResults.ActivityResultListener listener) {
        // The listener is stored before starting so onActivityResult can find it; a second call
        // with the same code replaces the earlier listener.
        resultListeners.put(requestCode, listener);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResults.ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so each listener runs at most once; results for codes not
            // stored here are ignored.
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
