/*
 * Sends the result of a bridge call back to the page by loading a javascript: URL that calls the
 * named function with the result as a JSON string. It records the page URL at creation, and drops
 * the result if the web view is gone or now shows a page with another host or path, so one page's
 * result never reaches another.
 */
package jsbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * @description Js调用回调
 */
public class JsCallback {

    /**
     * Weak, so a pending callback does not keep a destroyed WebView alive.
     */
    private final WeakReference<WebView> viewRef;
    private final String url;
    private final String callbackName;

    public JsCallback(WebView webView, String url, String callbackName) {
        viewRef = new WeakReference<>(webView);
        this.url = url;
        this.callbackName = callbackName;
    }

    private static boolean isUrlChanged(String prevUrl, String currentUrl) {
        URL prevUrlRef = parseUrl(prevUrl);
        URL currentUrlRef = parseUrl(currentUrl);

        // A URL that fails to parse on either side, such as a null current URL, counts as changed,
        // so nothing is sent.
        if (prevUrlRef == null || currentUrlRef == null) {
            return true;
        }

        // 对比初始化时地址与当前地址的 host 和 path
        if (!TextUtils.equals(prevUrlRef.getHost(), currentUrlRef.getHost())) {
            return true;
        }
        // Query, fragment, scheme and port are not compared: a.com/p?x=1 and a.com/p#y count as
        // the same page.
        if (!TextUtils.equals(prevUrlRef.getPath(), currentUrlRef.getPath())) {
            return true;
        }

        return false;
    }

    private static URL parseUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public void invokeCallback(JsResponse response) {

        if(TextUtils.isEmpty(callbackName)){
            Log.e("JsCall","callback is empty.");
            return ;
        }

        String paramsJson;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ret", response.getCode());
        jsonObject.addProperty("msg", response.getMessage());

        // The params element is added as it is; a null from getParams is stored as a JSON null.
        jsonObject.add("params", response.getParams());

        // 转义后放入 js 单引号字符串中
        paramsJson = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
        // Example: callback cb and the JSON {"ret":0} give javascript:cb('{"ret":0}').
        String templeUrl = "javascript:%s('%s')";
        String url = String.format(Locale.ENGLISH, templeUrl, callbackName,paramsJson);

        WebView webView = viewRef.get();
        if (webView == null) {
            Log.e("JsCall","webView is null.");
            return;
        }
        String currentUrl = webView.getUrl();

        // Checked when sending rather than at creation, because the page may have navigated away
        // while the call ran.
        if (!isUrlChanged(this.url, currentUrl)) {
            webView.loadUrl(url);
        } else {
            Log.e("JsCall", String.format("ur changed, url: %s , current: %s", this.url, currentUrl));
        }
    }
}
