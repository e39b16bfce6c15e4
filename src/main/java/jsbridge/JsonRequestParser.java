/*
 * Turns the JSON body described below into a JsRequest, requiring "method" and "params" and
 * treating "callback" as optional.
 */
package jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * js call/callback 格式：
 * {
 *     "method": "xxx",
 *     "params": {},
 *     "callback": "xxx",
 * }
 */
public class JsonRequestParser implements JsRequestParser {

    @Override
    public JsRequest parse(Activity activity, WebView webView, String url, String urlParams) throws JsParseException {
        try {
            // Any failure in this block, such as malformed JSON, a non-object root, or a missing
            // or wrongly typed method or params, is caught below and rethrown as a
            // JsParseException.
            JsonObject jsonObj = JsonParser.parseString(urlParams).getAsJsonObject();
            // method
            String method = jsonObj.get("method").getAsString();

            // params
            JsonObject params = jsonObj.get("params").getAsJsonObject();

            // callback
            String callback = jsonObj.has("callback") ? jsonObj.get("callback").getAsString() : null;

            return new JsRequest(activity, webView, url, method, callback, params);

        } catch (Exception e) {
            throw new JsParseException();
        }
    }
}
