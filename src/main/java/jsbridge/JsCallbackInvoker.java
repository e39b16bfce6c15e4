/*
 * Routes a JS request string to a reflected method of a JsApiObject. The constructor scans the
 * target's class chain once and fills two maps keyed by each @JsApi name. handle then parses the
 * string, checks the page url against that name's permission and invokes the method with the
 * JsRequest. After a successful parse, each failure is reported to the page through the request's
 * JsCallback with a code, and handle returns false.
 */
package jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.fenreria.sdk.WebLevelTracker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * @description JsCallback调用分发
 */
public class JsCallbackInvoker {

    private static final String TAG = "JsCallbackInvoker";

    /**
     * Both maps share the same keys and are written only during construction; the first method
     * registered under a name wins.
     */
    private final Map<String, Method> methodsByName = new HashMap<>();
    private final Map<String, Long> permissionsByName = new HashMap<>();
    private final JsApiObject target;
    private final JsRequestParser parser;

    public JsCallbackInvoker(JsApiObject target, JsRequestParser jsRequestParser) {
        this.target = target;
        this.parser = jsRequestParser;

        scanMethods();
    }

    private void scanMethods() {
        Class<?> currentClass = target.getClass();
        while (currentClass != null && currentClass != Object.class) {
            registerMethods(currentClass);
            currentClass = currentClass.getSuperclass();
        }
    }

    private void registerMethods(Class<?> clazz) {
        // getMethods returns only public methods, inherited ones included, so non-public annotated
        // methods never register; names seen again in superclass passes are skipped by the
        // containsKey check.
        for (Method method : clazz.getMethods()) {
            JsApi methodAnnotation = method.getAnnotation(JsApi.class);
            if (methodAnnotation != null) {
                String methodName = methodAnnotation.name();
                long permission = methodAnnotation.permission();
                if (!TextUtils.isEmpty(methodName) && !methodsByName.containsKey(methodName)) {
                    methodsByName.put(methodName, method);
                    permissionsByName.put(methodName, permission);
                }
            }
        }
    }

    /**
     * 分发请求：
     * 1. 解析参数；
     * 2. 匹配方法；
     * 3. 判断权限；
     * 4. 执行；
     *
     * @param activity Activity
     * @param webView webView
     * @param url 当前页面 url
     * @param callFunction 请求 json
     * @return true: 成功。
     */
    public boolean handle(Activity activity, WebView webView, String url, String callFunction) {
        // 1. 解析参数
        JsRequest jsRequest;
        try {
            // On a parse failure no request exists, so no callback can be sent and the page gets
            // nothing back.
            jsRequest = parser.parse(activity, webView, url, callFunction);
        } catch (JsParseException e) {
            e.printStackTrace();
            return false;
        }

        // 2. 匹配方法
        String methodName = jsRequest.getMethodName();
        // An unregistered name still gets the default 255, and because the permission check runs
        // before the method lookup, it may be answered with 20 rather than 10.
        final Long permission = permissionsByName.get(methodName);
        long authority = permission != null ? permission : 0xFFL;

        // 3. 判断权限
        boolean hasAuth = WebLevelTracker.getInstance().hasVisitPermission(url, authority);
        if (!hasAuth) {
            JsCallback jsCall = jsRequest.getJsCall();
            JsResponse jsResponse = JsResponse.create(20,
                    "no permission access method, need: " + authority);
            jsCall.invokeCallback(jsResponse);
            return false;
        }

        // 4. 执行
        final Method method = methodsByName.get(methodName);
        if (method != null) {
            try {
                // The method must accept a single JsRequest argument; any other signature makes
                // invoke throw, which is reported as code 11.
                method.invoke(target, jsRequest);
            } catch (Exception e) {
                e.printStackTrace();
                JsCallback jsCall = jsRequest.getJsCall();
                // The reflective wrapper carries the method's own exception as its cause.
                JsResponse jsResponse = JsResponse.create(11, (e.getCause() != null ? e.getCause() : e).getMessage());
                jsCall.invokeCallback(jsResponse);
                return false;
            }
        } else {
            Log.w(TAG, "not found method: " + methodName);

            JsCallback jsCall = jsRequest.getJsCall();
            JsResponse jsResponse = JsResponse.create(10, "method not found.");
            jsCall.invokeCallback(jsResponse);
            return false;
        }

        // True only means the method returned normally; sending its result back is left to the
        // method.
        return true;
    }
}
