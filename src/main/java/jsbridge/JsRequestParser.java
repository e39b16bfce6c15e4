package jsbridge;

import android.app.Activity;
import android.webkit.WebView;

/**
 * @description: js call/callback 请求格式解析接口
 */
public interface JsRequestParser {

    /**
     * json body: 数据
     */
    JsRequest parse(Activity activity, WebView webView, String url, String urlParams) throws JsParseException;
}
