/*
 * Hosts ad web pages in a WebView and reports their load lifecycle to an AdWebViewListener. bind()
 * supplies the activity, error view and progress bar and, on its first call, installs an internal
 * WebViewClient, WebChromeClient and DownloadListener; startLoad() then records the origin URL and
 * loads it. The internal callbacks share the loading, committed and reachedTarget flags and the
 * current, error and origin URLs, toggle the views, and tell the listener whether an event
 * concerns the origin page. Clients passed to the public setters are only stored and called from
 * the internal ones. Page messages arrive through JsBridge objects, and callJs() sends calls back.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class AdWebView extends WebView implements AdWebViewClient.WebViewClientCallbacks, ActivityResults.ActivityResultListener {
    
    // =========================================================================
    // Constants
    // =========================================================================
    
    private static final String TAG = "AdWebView";
    
    /**
     * Request code for the file picker; onActivityResult() ignores results carrying any other
     * code.
     */
    private static final int RC_OPEN_FILE_CHOOSER = 101;
    
    /**
     * Below API 23 the view is built on a context from createConfigurationContext() with an empty
     * Configuration; from API 23 on the caller's context is used unchanged.
     */
    private static Context createCompatContext(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Configuration configuration = new Configuration();
            return context.createConfigurationContext(configuration);
        } else {
            return context;
        }
    }
    
    // =========================================================================
    // State Variables
    // =========================================================================
    private boolean committed = false;
    
    /**
     * Set only by destroy(). The client callbacks check it before calling a delegate, and JsBridge
     * checks it before handling a page message.
     */
    private boolean destroyed = false;
    
    /**
     * Tracks if page is currently loading.
     */
    private boolean loading = false;
    
    /**
     * Set once the origin URL has finished loading.
     * Used to determine if URL overriding should be reported.
     */
    private boolean reachedTarget = false;
    
    /**
     * When set before the WebViewClient is created, its pending init runs during setup.
     */
    private boolean pendingInit = false;
    
    /** Weak reference to avoid leaking the activity */
    private WeakReference activityRef;
    
    /**
     * Shown when a page load fails, hidden on each page start and in bind(), and dropped in
     * destroy().
     */
    private View errorView;
    
    /**
     * Follows the chrome client's progress, is shown at each page start and hidden on finish, on
     * error and in bind().
     */
    private ProgressBar progressBar;
    
    /**
     * URL of the last failed page load, cleared at each page start. While set, invalidate()
     * reports no commit, and a title received for this URL blanks and hides the page again.
     */
    private String errorUrl;
    
    /**
     * Set by startLoad(); page start, commit, finish and error events tell the listener whether
     * their URL matches this one.
     */
    private String originUrl;
    
    /**
     * Main-frame URL of the latest page start. The request-based error handler acts only on errors
     * for this URL, so failures of other requests, such as the page's images or scripts, are
     * ignored.
     */
    private String currentUrl;
    
    /**
     * One parser shared by every bridge created in addJsInterface().
     */
    private final jsbridge.JsonRequestParser requestParser = new jsbridge.JsonRequestParser();
    
    protected String startOriginUrl;
    
    /**
     * Level returned by WebLevelTracker for the start URL, captured once per startLoad().
     */
    private long startWebLevel;
    
    protected AdWebViewListener actionListener;
    
    private ValueCallback fileCallback;
    
    /**
     * Pending answer for the page's file input, set by onShowFileChooser(); onActivityResult()
     * answers it once and clears it.
     */
    private ValueCallback fileCallbacks;
    
    /**
     * Null until the first bind(); startLoad() refuses to run without it, and loadUrl() notifies
     * it before every load.
     */
    private AdWebViewClient webViewClient;
    
    /**
     * Client given through setWebViewClient(). It is never installed on the WebView itself but
     * consulted by the internal client, and its non-null intercept responses take priority.
     */
    private WebViewClient clientDelegate;
    
    /**
     * Client given through setWebChromeClient(); of the internal chrome callbacks only progress
     * and title are forwarded to it, while file chooser requests are handled here.
     */
    private WebChromeClient chromeClientDelegate;
    
    // =========================================================================
    // Collections
    // =========================================================================
    
    /**
     * Stores JavaScript interface bridges for cleanup during destroy.
     * Key is interface name, value is the JsBridge instance.
     */
    private final Map javascriptInterfaces = new HashMap();
    
    // =========================================================================
    // WebChromeClient Implementation
    // =========================================================================
    
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100; the bar is hidden exactly at 100 and shown at any other
            // value, so 60 shows it.
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
            }
            if (!destroyed && chromeClientDelegate != null) {
                chromeClientDelegate.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            String url = view.getUrl();
            if (url == null) {
                return;
            }
            // Titles that are missing or contain the page URL, such as a title equal to the URL,
            // are neither reported nor forwarded.
            if (title == null || title.contains(url)) {
                return;
            }
            if (!destroyed) {
                // A title for the URL that last failed clears the body and hides the view again,
                // as the error handlers do, leaving only the error view.
                if (UrlUtils.isSameUrl(url, errorUrl)) {
                    view.loadUrl("javascript:document.body.innerHTML=''");
                    view.setVisibility(View.GONE);
                }
                AdWebViewListener listener = actionListener;
                if (listener != null) {
                    listener.onTitleReceived(title);
                }
            }
            if (!destroyed && chromeClientDelegate != null) {
                chromeClientDelegate.onReceivedTitle(view, title);
            }
        }
        
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            fileCallbacks = filePathCallback;
            String mimeType = "*/*";
            if (fileChooserParams.getAcceptTypes().length > 0) {
                mimeType = fileChooserParams.getAcceptTypes()[0];
            }
            AdWebView.this.openFileChooser(mimeType, fileChooserParams.isCaptureEnabled());
            return true;
        }
    };
    
    // =========================================================================
    // DownloadListener Implementation
    // =========================================================================
    
    private final DownloadListener downloadListener = new DownloadListener() {
        // Writes a fixed debug log line, then starts the intent; a null intent starts nothing.
        private void startActivityLogged(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
            // Downloads are not saved here: the URL is handed as ACTION_VIEW to another app.
            // Nothing happens without a live activity or after destroy(), and a failed start, such
            // as no app handling the URL, is swallowed.
            Activity activity = activityRef != null ? (Activity) activityRef.get() : null;
            if (activity == null) {
                return;
            }
            
            if (!destroyed) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityLogged(activity, intent);
                } catch (Exception ignored) {
                }
            }
        }
    };
    
    // =========================================================================
    // Constructor
    // =========================================================================
    
    public AdWebView(Context context) {
        super(createCompatContext(context));
    }
    
    // =========================================================================
    // Utility Methods
    // =========================================================================
    
    /**
     * Converts an array object to its string representation for JavaScript transmission.
     */
    private static String arrayToString(Object array) {
        // Joins the elements with commas inside brackets, each through toJsArg(), so nested arrays
        // recurse: int[]{1,2} gives "[1,2]" and String[]{"a","b"} gives "['a','b']".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(toJsArg(Array.get(array, i)));
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Opens the file chooser activity to select a file.
     */
    private void openFileChooser(String mimeType, boolean captureEnabled) {
        Activity activity = (Activity) activityRef.get();
        if (activity == null) {
            return;
        }
        
        // Asks for a pick over the external images content URI, filtered by the given MIME type.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
        
        // The picker only starts when the activity implements ActivityLauncher; when it does not,
        // or the start fails, the pending callback is answered with no file.
        if (activity instanceof ActivityResults.ActivityLauncher) {
            try {
                ((ActivityResults.ActivityLauncher) activity).startActivityForResult(intent, RC_OPEN_FILE_CHOOSER, this);
                return;
            } catch (Exception ignored) {
            }
        }
        onActivityResult(RC_OPEN_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
    }
    
    /**
     * Converts an argument to its JavaScript representation.
     */
    private static String toJsArg(Object arg) {
        // Strings are wrapped in single quotes, arrays of objects or primitives become bracket
        // lists, and anything else goes through String.valueOf: 3.5 gives "3.5", true gives "true"
        // and null gives "null".
        if (arg instanceof String) {
            return "'" + arg + "'";
        }
        if (arg instanceof Object[]
                || arg instanceof boolean[]
                || arg instanceof byte[]
                || arg instanceof char[]
                || arg instanceof short[]
                || arg instanceof int[]
                || arg instanceof long[]
                || arg instanceof float[]
                || arg instanceof double[]) {
            return arrayToString(arg);
        }
        return String.valueOf(arg);
    }
    
    // =========================================================================
    // WebViewClient Setup
    // =========================================================================
    
    private void setupWebViewClient() {
        // Builds the internal client around the bound activity and configures settings. Event
        // callbacks call super, then the delegate unless destroyed, then update state; the
        // intercept and URL-override callbacks ask the delegate before super.
        Activity activity = (Activity) activityRef.get();
        webViewClient = new AdWebViewClient(activity, this) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 this overload is only reached from the default of the request-based
                // one below, which handles the same error itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                
                if (!destroyed && clientDelegate != null) {
                    clientDelegate.onReceivedError(view, errorCode, description, failingUrl);
                }
                
                if (destroyed || failingUrl == null) {
                    return;
                }
                
                AdWebViewListener listener = actionListener;
                if (listener != null) {
                    // Unlike the request-based handler, this one reports a failure for any URL,
                    // not only for currentUrl.
                    boolean isOrigin = UrlUtils.isSameUrl(failingUrl, originUrl);
                    listener.onLoadError(isOrigin, errorCode, description, failingUrl);
                }
                
                // Recording the failed URL lets onPageStarted(), invalidate() and the title
                // callback recognise it.
                errorUrl = failingUrl;
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // view is this instance, so the blanking script also passes through the overridden
                // loadUrl() and webViewClient.onLoadUrl(). The body is emptied and the view
                // hidden, leaving the error view in sight.
                view.loadUrl("javascript:document.body.innerHTML=''");
                view.setVisibility(View.GONE);
            }
            
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (!destroyed && clientDelegate != null) {
                    // A non-null response from the delegate is served as is; otherwise the default
                    // lookup decides.
                    WebResourceResponse response = clientDelegate.shouldInterceptRequest(view, request);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
            
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                
                if (!destroyed && clientDelegate != null) {
                    clientDelegate.onReceivedError(view, request, error);
                }
                
                String requestUrl = request.getUrl().toString();
                // Errors are handled only for the document currently loading, compared through
                // UrlUtils.isSameUrl().
                if (destroyed || !UrlUtils.isSameUrl(requestUrl, currentUrl)) {
                    return;
                }
                
                boolean isOrigin = UrlUtils.isSameUrl(requestUrl, originUrl);
                AdWebViewListener listener = actionListener;
                if (listener != null) {
                    listener.onLoadError(isOrigin, error.getErrorCode(),
                            error.getDescription().toString(), requestUrl);
                }
                
                errorUrl = requestUrl;
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                view.loadUrl("javascript:document.body.innerHTML=''");
                view.setVisibility(View.GONE);
            }
            
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!destroyed && clientDelegate != null) {
                    WebResourceResponse response = clientDelegate.shouldInterceptRequest(view, url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
            
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (!destroyed && clientDelegate != null) {
                    clientDelegate.onLoadResource(view, url);
                }
            }
            
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                
                if (!destroyed && clientDelegate != null) {
                    // onPageCommitVisible exists from API 23, so the delegate is only called
                    // there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        clientDelegate.onPageCommitVisible(view, url);
                    }
                }
                
                if (!destroyed) {
                    boolean isOrigin = UrlUtils.isSameUrl(url, originUrl);
                    // The listener hears onPageCommitted() at most once per page start; if
                    // invalidate() already reported it and set committed, this call stays silent.
                    if (!committed) {
                        AdWebViewListener listener = actionListener;
                        if (listener != null) {
                            listener.onPageCommitted(isOrigin);
                        }
                    }
                    committed = true;
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                if (!destroyed && clientDelegate != null) {
                    clientDelegate.onPageFinished(view, url);
                }
                
                if (destroyed) {
                    return;
                }
                
                // Page is fully loaded
                loading = false;
                
                // Once an origin page finishes, reachedTarget latches; nothing resets it, so
                // onUrlOverridden() is not sent again for this view.
                boolean isOrigin = UrlUtils.isSameUrl(url, originUrl);
                
                AdWebViewListener listener = actionListener;
                if (listener != null) {
                    listener.onPageFinished(isOrigin);
                }
                
                // Mark that we've reached the target page
                if (isOrigin) {
                    reachedTarget = true;
                }
                
                isLoading();
                
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                
                if (!destroyed && clientDelegate != null) {
                    clientDelegate.onPageStarted(view, url, favicon);
                }
                
                if (destroyed) {
                    return;
                }
                
                // Each page start resets the per-page state: currentUrl, errorUrl, the error view,
                // the progress bar, committed and loading.
                currentUrl = url;
                errorUrl = null;
                
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Undoes the hiding done by the error handlers, so a new load after a failure is
                // visible again.
                view.setVisibility(View.VISIBLE);
                committed = false;
                
                // Mark page as loading
                loading = true;
                
                boolean isOrigin = UrlUtils.isSameUrl(url, originUrl);
                AdWebViewListener listener = actionListener;
                if (listener != null) {
                    listener.onPageStartedCallback(isOrigin);
                }
            }
            
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (!destroyed && clientDelegate != null) {
                    // HTTP errors are only forwarded to the delegate, on API 23 and up; they never
                    // show the error view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        clientDelegate.onReceivedHttpError(view, request, errorResponse);
                    }
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Decides in order: the delegate, the listener, the market-link rule, then the
                // base client; the first that takes the URL wins.
                if (!destroyed && clientDelegate != null
                        && clientDelegate.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                
                if (actionListener != null && actionListener.shouldOverrideUrl(view, url)) {
                    return true;
                }
                
                // Check if it's a market URL
                Pattern marketPattern = Pattern.compile("^market://details?\\S+$");
                if (marketPattern.matcher(url).find()) {
                    Activity currentActivity = activityRef != null ? (Activity) activityRef.get() : null;
                    // The link is opened in the app with package com.android.vending and reported
                    // through onMarketOpened(); returning true keeps the WebView from loading it.
                    fenreria.IntentUtils.openInPackage(currentActivity, "com.android.vending", url);
                    AdWebViewListener listener = actionListener;
                    if (listener != null) {
                        listener.onMarketOpened();
                    }
                    return true;
                }
                
                boolean result = super.shouldOverrideUrlLoading(view, url);
                
                // Only report the override while the origin page has not finished loading yet
                if (result && !reachedTarget) {
                    AdWebViewListener listener = actionListener;
                    if (listener != null) {
                        listener.onUrlOverridden();
                    }
                }
                
                // Non-network URLs are always consumed
                if (URLUtil.isNetworkUrl(url)) {
                    // http and https URLs return the base client's decision, while a URL such as
                    // "tel:123" is consumed even when result is false.
                    return result;
                }
                return true;
            }
        };
        
        // Configure WebSettings
        WebSettings settings = getSettings();
        // JavaScript must be on for callJs() and the bridges. Text zoom is pinned at 100% so the
        // system font size does not rescale the page, and media may start playing without a user
        // gesture.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(10);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMediaPlaybackRequiresUserGesture(false);
        
        // Register clients
        super.setWebViewClient(webViewClient);
        // The super setters are needed because this class's own setWebViewClient() and
        // setWebChromeClient() only store delegates.
        super.setWebChromeClient(webChromeClient);
        super.setDownloadListener(downloadListener);
        
        // Run the client's pending init if it was requested before setup
        if (pendingInit) {
            // pendingInit is read only here, so markPendingInit() takes effect only when called
            // before the first bind().
            webViewClient.applyPendingInit();
        }
        
        // Make WebView transparent so native content behind shows through
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    // =========================================================================
    // Lifecycle Callbacks
    // =========================================================================
    
    /**
     * Notifies the page that the activity moved to the background.
     */
    public void onBackground() {
        // Trigger JavaScript callback for ad state change
        if (!isLoading()) {
            // Each page notification is sent only when no page is loading and is dropped
            // otherwise, not queued; here it runs "vnnative.onbackground()" with no arguments.
            callJs("vnnative.onbackground");
        }
    }
    
    /**
     * Notifies the page that the ad disappeared.
     */
    public void onDisappear() {
        // Trigger JavaScript callback for ad disappear
        if (!isLoading()) {
            // Dropped while a page is loading, like onBackground().
            callJs("vnnative.ondisappear");
        }
    }
    
    /**
     * Notifies the page that the activity returned to the foreground.
     */
    public void onForeground() {
        // Trigger JavaScript callback for ad foreground
        if (!isLoading()) {
            // Dropped while a page is loading, like onBackground().
            callJs("vnnative.onforeground");
        }
    }
    
    // =========================================================================
    // ActivityResultListener Implementation
    // =========================================================================
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker's code. A URI is passed on only for RESULT_OK with data; a
        // cancel, including the fallback call from openFileChooser(), answers null.
        if (requestCode == RC_OPEN_FILE_CHOOSER) {
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            
            if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                // Each pending callback is answered once and cleared, so a later result cannot
                // reach a chooser that already got its answer.
                fileCallback = null;
            }
            if (fileCallbacks != null) {
                // The array callback gets the single URI wrapped in a one-element array, or null
                // for no file.
                fileCallbacks.onReceiveValue(result != null ? new Uri[]{result} : null);
                fileCallbacks = null;
            }
        }
    }
    
    // =========================================================================
    // Public API
    // =========================================================================
    
    @Override
    public void destroy() {
        // The flag is set first so callbacks fired during teardown skip the delegates and
        // listener; super.destroy() runs last, after the views, listener, bridges and delegate are
        // dropped.
        destroyed = true;
        
        if (activityRef != null) {
            activityRef.clear();
        }
        if (webViewClient != null) {
            webViewClient.release();
        }
        
        progressBar = null;
        errorView = null;
        actionListener = null;
        
        // Cleanup JavaScript interface bridges
        for (String name : (Set<String>) javascriptInterfaces.keySet()) {
            // Every bridge added through addJsInterface() is removed from the WebView by name
            // before the map is cleared.
            removeJavascriptInterface(name);
        }
        javascriptInterfaces.clear();
        
        clientDelegate = null;
        super.destroy();
    }
    
    public Activity getActivity() {
        // Null before bind(), after destroy(), or once the activity has been collected.
        return activityRef != null ? (Activity) activityRef.get() : null;
    }
    
    public String getCurrentUrl() {
        return currentUrl;
    }
    
    public String getStartOriginUrl() {
        return startOriginUrl;
    }
    
    public long getStartWebLevel() {
        return startWebLevel;
    }
    
    /**
     * May be called again to swap the activity and views; the internal client is built only on the
     * first call and keeps the activity given then. Both views start hidden.
     */
    public void bind(Activity activity, View errorView, ProgressBar progressBar) {
        this.activityRef = new WeakReference(activity);
        this.errorView = errorView;
        this.progressBar = progressBar;
        
        if (this.errorView != null) {
            this.errorView.setVisibility(View.GONE);
        }
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
        if (webViewClient == null) {
            setupWebViewClient();
        }
    }
    
    @Override
    public void invalidate() {
        // Redraws double as a commit detector: when the current URL has a content height above 20
        // (21 counts, 20 does not) and no error is recorded, the first such redraw per page
        // reports onPageCommitted() and clears loading.
        super.invalidate();
        
        if (destroyed) {
            return;
        }
        
        String url = getUrl();
        if (url != null && getContentHeight() > 20
                && UrlUtils.isSameUrl(url, currentUrl)
                && errorUrl == null) {
            
            if (!committed) {
                // Clearing loading here lets page notifications such as onAppear() reach the page
                // before onPageFinished() arrives.
                loading = false;
                
                boolean isOrigin = UrlUtils.isSameUrl(url, originUrl);
                AdWebViewListener listener = actionListener;
                if (listener != null) {
                    listener.onPageCommitted(isOrigin);
                }
            }
            
            if (UrlUtils.isSameUrl(url, errorUrl) && getVisibility() == View.VISIBLE) {
                loadUrl("javascript:document.body.innerHTML=''");
                setVisibility(View.GONE);
            }
            
            // The progress bar is hidden once the visible page has drawn content.
            if (progressBar != null && getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            
            committed = true;
        }
    }
    
    public void startLoad(String url) {
        // Needs bind() first; without the internal client it logs and loads nothing.
        if (webViewClient == null) {
            Log.e(TAG, "startLoad, WebViewClient not initialized.");
            return;
        }
        // The origin URL is recorded before loading so the first page start is already compared
        // against it.
        this.startOriginUrl = url;
        this.originUrl = url;
        this.startWebLevel = WebLevelTracker.getInstance().getWebLevel(url);
        loadUrl(originUrl);
    }
    
    /**
     * Adds a JavaScript interface with callback support for WebView-JavaScript communication.
     *
     * @param name Interface name to expose to JavaScript
     * @param callback Callback to handle JavaScript calls
     */
    public void addJsInterface(String name, jsbridge.JsApiObject callback) {
        // Each name gets its own bridge, reached by the page as window.<name>.jsbridge(message);
        // reusing a name replaces both the map entry and the exposed interface.
        jsbridge.JsCallbackInvoker callbackInvoker = new jsbridge.JsCallbackInvoker(callback, requestParser);
        JsBridge bridge = new JsBridge(callbackInvoker, this);
        javascriptInterfaces.put(name, bridge);
        addJavascriptInterface(bridge, name);
    }
    
    @Override
    public void loadUrl(String url) {
        // Requires bind(): the internal client is told of every load, the error handlers' blanking
        // scripts included, before the WebView starts it.
        webViewClient.onLoadUrl(url);
        super.loadUrl(url);
    }
    
    /**
     * Calls a JavaScript function with the specified arguments.
     *
     * @param command JavaScript function name to call
     * @param args Arguments to pass to the JavaScript function
     */
    public void callJs(String command, Object... args) {
        // Builds "command(arg1,arg2,...)" through toJsArg(): callJs("f", "a", 2, new int[]{1})
        // runs "f('a',2,[1])". The result is discarded since no callback is given.
        StringBuilder sb = new StringBuilder();
        sb.append(command);
        sb.append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(toJsArg(args[i]));
        }
        sb.append(")");
        
        String js = sb.toString();
        evaluateJavascript(js, null);
    }
    
    /**
     * Requests that the WebViewClient's pending init runs when the client is set up.
     */
    public void markPendingInit() {
        // Has an effect only before the first bind(); see setupWebViewClient().
        pendingInit = true;
    }
    
    public void setOnActionListener(AdWebViewListener listener) {
        this.actionListener = listener;
    }
    
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Only stored: the internal chrome client stays installed and forwards progress and title
        // events to this one; null stops the forwarding.
        this.chromeClientDelegate = client;
    }
    
    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only stored: the internal client stays installed and consults this one first; null stops
        // the forwarding.
        this.clientDelegate = client;
    }
    
    /**
     * Returns whether the page is currently loading.
     *
     * @return true if page is loading, false otherwise
     */
    public boolean isLoading() {
        // True from a page start until onPageFinished() or the first commit detected in
        // invalidate().
        return loading;
    }
    
    /**
     * Called when the ad content appears (becomes visible).
     */
    public void onAppear() {
        if (!isLoading()) {
            callJs("vnnative.onappear");
        }
    }
    
    // =========================================================================
    // Inner Classes
    // =========================================================================
    
    /**
     * JavaScript interface bridge for WebView-JavaScript communication.
     * <p>
     * Handles method invocations from JavaScript and forwards them to the
     * provided callback on the UI thread.
     */
    private static class JsBridge {
        
        /** Callback invoker for handling JavaScript method calls */
        private final jsbridge.JsCallbackInvoker callback;
        
        /** Weak reference to the parent WebView */
        private final WeakReference hostRef;
        
        /**
         * Creates a new JsBridge instance.
         *
         * @param callback Callback invoker to handle method calls
         * @param host Parent WebView instance
         */
        public JsBridge(jsbridge.JsCallbackInvoker callback, AdWebView host) {
            this.callback = callback;
            // The host is held weakly, so the bridge kept by the WebView does not on its own keep
            // the view reachable.
            this.hostRef = new WeakReference(host);
        }
        
        /**
         * Processes JavaScript method invocations.
         *
         * @param message Message sent by the page
         */
        @JavascriptInterface
        public void jsbridge(final String message) {
            // WebView calls JavascriptInterface methods on a background thread; messages are
            // dropped once the view or its activity is gone, and otherwise handled on the UI
            // thread.
            final AdWebView host = (AdWebView) hostRef.get();
            if (host == null) {
                return;
            }
            
            Activity activity = host.activityRef != null ? (Activity) host.activityRef.get() : null;
            if (activity == null) {
                return;
            }
            
            // Ensure callback runs on UI thread
            final Activity finalActivity = activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // destroyed is checked again on the UI thread, since destroy() may run between
                    // posting and running.
                    if (!host.destroyed && callback != null) {
                        // getUrl() is read here because WebView methods must be called on the UI
                        // thread.
                        String currentUrl = host.getUrl();
                        callback.handle(finalActivity, host, currentUrl, message);
                    }
                }
            });
        }
    }
    
    /**
     * Action listener interface for WebView events.
     * <p>
     * Provides callbacks for various WebView state changes and user interactions.
     */
    public interface AdWebViewListener {
        
        /**
         * Called when the URL is overridden during navigation.
         */
        void onUrlOverridden();
        
        /**
         * Called when the page title is received.
         *
         * @param title Page title
         */
        void onTitleReceived(String title);
        
        /**
         * Called when page loading is completed.
         *
         * @param isTarget Whether the URL is the origin URL
         */
        void onPageFinished(boolean isTarget);
        
        /**
         * Called when a loading error occurs.
         *
         * @param isTarget Whether the URL is the origin URL
         * @param errorCode Error code
         * @param description Error description
         * @param failingUrl Failed URL
         */
        void onLoadError(boolean isTarget, int errorCode, String description, String failingUrl);
        
        /**
         * Determines whether to override URL loading.
         *
         * @param view WebView instance
         * @param url Target URL
         * @return true to override, false otherwise
         */
        boolean shouldOverrideUrl(WebView view, String url);
        
        /**
         * Called when market URL is opened.
         */
        void onMarketOpened();
        
        /**
         * Called when page content commits.
         *
         * @param isTarget Whether the URL is the origin URL
         */
        void onPageCommitted(boolean isTarget);
        
        /**
         * Called when a page starts loading.
         *
         * @param isTarget Whether the URL is the origin URL
         */
        void onPageStartedCallback(boolean isTarget);
    }
}
