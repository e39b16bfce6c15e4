package jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.m_2;

/**
 * js call/callback 格式：
 * {
 *     "method": "xxx",
 *     "params": {},
 *     "callback": "xxx",
 * }
 */
public class CallbackRegistry implements JsRequestParser {

    @Override
    public JsRequest parse(Activity activity, WebView webView, String url, String urlParams) throws JsParseException {
        try {
            JsonObject jsonObj = new m_2().a(urlParams).h();
            // method
            String method = jsonObj.u("method").j();

            // params
            JsonObject params = jsonObj.u("params").h();

            // callback
            String callback = jsonObj.has("callback") ? jsonObj.u("callback").j() : null;

            return new JsRequest(activity, webView, url, method, callback, params);

        } catch (Exception e) {
            throw new JsParseException();
        }
    }
}
