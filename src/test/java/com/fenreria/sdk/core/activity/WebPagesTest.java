/*
 * Checks how ad links leave the SDK and how its in-app web page behaves. Activities run under
 * Robolectric, and each started intent is read back with shadowOf(...).getNextStartedActivity().
 * call() drives the JavaScript bridge as page script would: it invokes the registered fenreria
 * object's jsbridge method by reflection, runs the main looper, then parses the
 * javascript:cb('...') URL the page was sent. shadowOf(app).checkActivities(true) makes starting
 * an intent that no app resolves fail, which is how the failure paths are reached.
 */
package com.fenreria.sdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenreria.sdk.AdWebView;
import com.fenreria.sdk.CustomTabsLauncher;
import com.fenreria.sdk.WebLevelTracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenreria.IntentUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String PAGE = "https://ads.example/landing/1?x=1";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openByTypeStartsTheIntentOfEachLinkType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 0 opens an http(s) link as a Custom Tab, recognised by the Custom Tabs session
        // extra.
        assertTrue(IntentUtils.openByType(activity, PAGE, null, 0));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(PAGE), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // The same type with a non-web scheme starts the deep link itself.
        assertTrue(IntentUtils.openByType(activity, "game://level/3", null, 0));
        assertEquals("game://level/3", shadowOf(activity).getNextStartedActivity().getDataString());

        // Type 1 opens the page in the SDK's WebViewActivity.
        assertTrue(IntentUtils.openByType(activity, PAGE, null, 1));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        // Type 2 sends the third argument to the Play Store package.
        assertTrue(IntentUtils.openByType(activity, PAGE, "market://details?id=sky.run", 2));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=sky.run", store.getDataString());

        // From here on, an intent no app resolves fails to start, so opening the store returns
        // false and shows a toast.
        shadowOf(app).checkActivities(true);
        assertFalse(IntentUtils.openInPackage(activity, "com.android.vending", "market://details?id=sky.run"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    private static AdWebView webViewOf(Activity activity) {
        // Depends on the activity's layout: the AdWebView is the first child of the first child of
        // the content view.
        return (AdWebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0);
    }

    /** Sends a request as the page would and returns the JSON the page's callback receives. */
    private static JsonObject call(WebView webView, String json) throws Exception {
        // Reloads PAGE before each call, so a stale answer from an earlier call cannot be mistaken
        // for this one.
        webView.loadUrl(PAGE);
        Object bridge = shadowOf(webView).getJavascriptInterface("fenreria");
        Method jsbridge = bridge.getClass().getDeclaredMethod("jsbridge", String.class);
        jsbridge.setAccessible(true);
        jsbridge.invoke(bridge, json);
        // Runs pending main-thread work so any answer has been loaded.
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // Without a javascript:cb(' URL the bridge sent no answer.
        if (!loaded.startsWith("javascript:cb('")) {
            return null;
        }
        // Strips the cb(' prefix and the trailing ') to leave the JSON.
        return JsonParser.parseString(loaded.substring("javascript:cb('".length(), loaded.length() - 2)).getAsJsonObject();
    }

    @Test
    public void pageLoadsItsUrlAndItsBridgeAnswersEachApi() throws Exception {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, PAGE, false)).setup().get();
        AdWebView webView = webViewOf(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // getSupportJsb answers ret 0 and lists the supported method names in a single string.
        JsonObject list = call(webView, "{\"method\":\"getSupportJsb\",\"params\":{},\"callback\":\"cb\"}");
        assertEquals(0, list.get("ret").getAsInt());
        String apis = list.getAsJsonObject("params").get("jsbList").getAsString();
        for (String api : new String[] {"getSupportJsb", "openChromeTab", "openDeeplink", "openMarket", "openUrlOutSide"}) {
            assertTrue(apis, apis.contains(api));
        }

        assertEquals(0, call(webView, "{\"method\":\"openChromeTab\",\"params\":{\"url\":\"" + PAGE + "\"},\"callback\":\"cb\"}")
                .get("ret").getAsInt());
        assertEquals(Uri.parse(PAGE), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(0, call(webView, "{\"method\":\"openMarket\",\"params\":{\"url\":\"market://details?id=a\"},\"callback\":\"cb\"}")
                .get("ret").getAsInt());
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals(0, call(webView, "{\"method\":\"openDeeplink\",\"params\":{\"url\":\"game://level/3\"},\"callback\":\"cb\"}")
                .get("ret").getAsInt());
        assertEquals("game://level/3", shadowOf(activity).getNextStartedActivity().getDataString());
        // A call with no url is refused with ret -1 and a message.
        JsonObject empty = call(webView, "{\"method\":\"openUrlOutSide\",\"params\":{},\"callback\":\"cb\"}");
        assertEquals(-1, empty.get("ret").getAsInt());
        assertEquals("url is empty.", empty.get("msg").getAsString());

        // an unknown method needs every permission bit: refused at level 0, not found once granted
        assertEquals(20, call(webView, "{\"method\":\"vibrate\",\"params\":{},\"callback\":\"cb\"}").get("ret").getAsInt());
        // Grants all bits for PAGE; the checks below show the grant also covers the same host and
        // path without the query, but not another host.
        WebLevelTracker.getInstance().addPermission(PAGE, 0xFF);
        assertTrue(WebLevelTracker.getInstance().hasVisitPermission("https://ads.example/landing/1", 0xFF));
        assertFalse(WebLevelTracker.getInstance().hasVisitPermission("https://other.example/landing/1", 0xFF));
        // With permission granted, the unknown method now gets 10 instead of 20.
        assertEquals(10, call(webView, "{\"method\":\"vibrate\",\"params\":{},\"callback\":\"cb\"}").get("ret").getAsInt());
        // A request without a callback field gets no answer.
        assertEquals(null, call(webView, "{\"method\":\"getSupportJsb\"}"));
    }

    @Test
    public void fileInputOpensTheImagePickerAndIsAnsweredWhenNoneCanOpen() {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, PAGE, false)).setup().get();
        AdWebView webView = webViewOf(activity);
        // The chrome client the activity installed, called directly as WebView would call it.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Minimal params asking to open one image.
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        List<Object> answers = new ArrayList<>();
        // true means the client owns the callback; it starts an image picker on the MediaStore
        // images URI.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, images));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());

        // Once no app can handle the picker, the callback must be answered exactly once with null;
        // the first call left answers empty.
        shadowOf(app).checkActivities(true);
        chrome.onShowFileChooser(webView, answers::add, images);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void mainFrameLoadErrorReachesTheListenerAndTheDelegateOnce() {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, PAGE, false)).setup().get();
        AdWebView webView = webViewOf(activity);
        List<String> errors = new ArrayList<>();
        // A dynamic proxy implements every listener method, recording only onLoadError's fourth
        // argument.
        webView.setOnActionListener((AdWebView.AdWebViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdWebView.AdWebViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLoadError")) {
                        errors.add("listener " + args[3]);
                    }
                    // Boolean methods must get false, because returning null for a primitive
                    // return type throws when it is unboxed.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        // The client the shadow reports after this call must still pass the error on to this one,
        // as the final assertion checks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errors.add("delegate " + failingUrl);
            }
        });
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Marks a load of PAGE as started before the error arrives.
        client.onPageStarted(webView, PAGE, null);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(PAGE); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // A host lookup failure on the main frame.
        client.onReceivedError(webView, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // Delegate first, then listener, each exactly once.
        assertEquals(List.of("delegate " + PAGE, "listener " + PAGE), errors);
    }

    @Test
    public void customTabOpensTheUrl() {
        // The surrounding spaces must be trimmed before parsing. Launching from the application
        // context requires FLAG_ACTIVITY_NEW_TASK, which is checked below.
        CustomTabsLauncher.getInstance(app).launchUrl(app, " " + PAGE + " ");
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(PAGE), tab.getData());
        assertTrue((tab.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
