/*
 * Holds one parsed JS call: the page context (activity, web view, url), the target API name, its
 * JSON params, and a JsCallback built from the web view, url and callback name. The parser
 * constructs it, and the invoker passes it as the only argument to the API method.
 */
package jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;

/**
 * @description js call请求参数
 */
public class JsRequest {

    private final Activity activity;
    private final WebView webView;
    private final JsCallback jsCall;
    private final String url;
    private final String methodName;
    private final JsonObject params;

    public JsRequest(Activity activity, WebView webView, String url, String methodName, String callback, JsonObject params) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
        this.methodName = methodName;
        this.params = params;

        // Each request gets its own callback bound to the same web view and url; callback is null
        // when the body has no "callback" key.
        this.jsCall = new JsCallback(webView, url, callback);
    }

    public Activity getActivity() {
        return activity;
    }

    public JsCallback getJsCall() {
        return jsCall;
    }

    public String getMethodName() {
        return methodName;
    }

    public JsonObject getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public String toString() {
        return "JSRequestData(activity=" + this.getActivity() + ", webView=" + this.getWebView() + ", url=" + this.getUrl() + ", methodName=" + this.getMethodName() + ", params=" + this.getParams() + ", jsCall=" + this.getJsCall() + ")";
    }
}
