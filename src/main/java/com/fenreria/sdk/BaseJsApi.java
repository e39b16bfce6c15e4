/*
 * Provides JavaScript-bridge handlers that a web page calls by the names in their JsApi
 * annotations: one reports the names this object answers to, and four open a URL received from the
 * page through different launchers. The four opening handlers share one path: they take the
 * activity from the request, read the url parameter and check it, launch, and then reply through
 * the request's JS call callback with a success response or a code -1 response. The class is
 * abstract, so the reported names come from the concrete subclass instance at run time.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import fenreria.IntentUtils;
import jsbridge.JsApi;
import jsbridge.JsApiObject;
import jsbridge.JsRequest;
import jsbridge.JsResponse;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;

abstract class BaseJsApi extends JsApiObject {
    @JsApi(
            name = "getSupportJsb",
            permission = 0L
    )
    public void getSupportJsb(JsRequest request) {
        JsonObject ret = new JsonObject();
        StringBuilder s = new StringBuilder();
        // getMethods returns public methods, inherited ones included, so subclass handlers are
        // listed too; its order is unspecified, so the list order can vary between runs.
        Method[] methods = this.getClass().getMethods();
        Method[] methodArray = methods;
        int count = methods.length;

        for(int index = 0; index < count; ++index) {
            Method method = methodArray[index];
            JsApi jsApi = method.getAnnotation(JsApi.class);
            if (jsApi != null) {
                String name = jsApi.name();
                // A comma goes only between names, never at the end: two handlers give
                // "getSupportJsb,openChromeTab" or the same names in the other order.
                if (s.length() > 0) {
                    s.append(",");
                }

                s.append(name);
            }
        }

        ret.addProperty("jsbList", s.toString());
        request.getJsCall().invokeCallback(JsResponse.success(ret));
    }

    @JsApi(
            name = "openChromeTab",
            permission = 0L
    )
    public void openChromeTab(JsRequest request) {
        Activity activity = request.getActivity();
        // Without an activity this handler, and each of the three below, returns without calling
        // the callback at all.
        if (activity != null) {
            String url = ParamUtils.getString(request.getParams(), "url", (String)null);
            if (TextUtils.isEmpty(url)) {
                request.getJsCall().invokeCallback(JsResponse.create(-1, "url is empty."));
            } else {
                // Only http and https URLs reach the launcher; any other scheme gets the same
                // "open error." reply that the other handlers send for a failed launch.
                if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                    request.getJsCall().invokeCallback(JsResponse.create(-1, "open error."));
                } else {
                    CustomTabsLauncher.getInstance(activity).launchUrl(activity, url);
                    request.getJsCall().invokeCallback(JsResponse.success(null));
                }

            }
        }
    }

    @JsApi(
            name = "openDeeplink",
            permission = 0L
    )
    public void openDeeplink(JsRequest request) {
        Activity activity = request.getActivity();
        if (activity != null) {
            String url = ParamUtils.getString(request.getParams(), "url", (String)null);
            if (TextUtils.isEmpty(url)) {
                request.getJsCall().invokeCallback(JsResponse.create(-1, "url is empty."));
            } else {
                boolean ret = IntentUtils.openByType(activity, url, url, -1);
                // The reply follows the boolean from IntentUtils: true gives success, and false
                // gives -1 with "open error.".
                request.getJsCall().invokeCallback(ret ? JsResponse.success(null) : JsResponse.create(-1, "open error."));
            }
        }
    }

    @JsApi(
            name = "openMarket",
            permission = 0L
    )
    public void openMarket(JsRequest request) {
        Activity activity = request.getActivity();
        if (activity != null) {
            String url = ParamUtils.getString(request.getParams(), "url", (String)null);
            if (TextUtils.isEmpty(url)) {
                request.getJsCall().invokeCallback(JsResponse.create(-1, "url is empty."));
            } else {
                // The url is handed to IntentUtils together with a fixed package name to open it
                // in.
                boolean ret = IntentUtils.openInPackage(activity, "com.android.vending", url);
                request.getJsCall().invokeCallback(ret ? JsResponse.success(null) : JsResponse.create(-1, "open error."));
            }
        }
    }

    @JsApi(
            name = "openUrlOutSide",
            permission = 0L
    )
    public void openUrlOutSide(JsRequest request) {
        Activity activity = request.getActivity();
        if (activity != null) {
            String url = ParamUtils.getString(request.getParams(), "url", (String)null);
            if (TextUtils.isEmpty(url)) {
                request.getJsCall().invokeCallback(JsResponse.create(-1, "url is empty."));
            } else {
                boolean ret = IntentUtils.openUrlOrStore(activity, url, false);
                request.getJsCall().invokeCallback(ret ? JsResponse.success(null) : JsResponse.create(-1, "open error."));
            }
        }
    }
}
