/*
 * Turns ad click links into Android intents and launches them. handleClick reads the ad's link and
 * passes its URL, store URL and open type to openByType, which routes to a custom tab, the
 * com.android.vending package, an in-app WebView activity, or a plain view intent. Launches go
 * through ActivityLauncher.start, whose boolean result is returned to the caller. An empty URL or
 * a null context makes most paths do nothing or return false.
 */
package fenreria;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.R;
import com.fenreria.sdk.CustomTabsLauncher;
import com.fenreria.sdk.core.activity.WebViewActivity;

import java.util.List;

public abstract class IntentUtils {
    /**
     * 由url构建Intent
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent;
        if (TextUtils.isEmpty(url)) {
            return null;
        } else if (url.startsWith("intent://")) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                List<ResolveInfo> results = context.getPackageManager().queryIntentActivities(intent, 0);
                if (results.size() > 0) {
                    return intent;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        } else {
            // Any other non-empty string becomes an ACTION_VIEW intent, with no check that
            // anything can handle it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            return intent;
        }
    }

    public static void handleClick(Context context, AdItem adItem) {
        adItem.toString();
        if (context == null) {
            // ignore
        } else if (adItem.getAdObject() == null) {
            // ignore
        } else if (adItem.getAdObject().getLink() == null) {
            // ignore
        } else {
            AdObject.AdLink clickAction = adItem.getAdObject().getLink();
            openByType(context, clickAction.getUrl(), clickAction.getMarketUrl(), clickAction.getOpenType());
        }
    }

    public static boolean openInPackage(Context context, String packageName, String url) {
        if (context == null) {
            // ignore
        } else if (TextUtils.isEmpty(url)) {
            // ignore
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            // Without a package name, the intent may resolve to any app that can view the URL.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            boolean ret = ActivityLauncher.start(context, intent);
            // When the launch fails, a short toast tells the user that no app can open the link.
            if (!ret) {
                Toast.makeText(context, R.string.fenreria_no_app_for_link, Toast.LENGTH_SHORT).show();
            }
            return ret;
        }
        return false;
    }

    // linkType 0: browser / custom tab, 2: Play Store, 1: in-app WebView
    public static boolean openByType(Context context, String link, String storeUrl, int linkType) {
        if (linkType == 0) {
            // Type 0 with an http or https link goes to a custom tab and returns true without
            // knowing whether the tab opened; other schemes fall back to openUrl.
            if (URLUtil.isHttpUrl(link) || URLUtil.isHttpsUrl(link)) {
                CustomTabsLauncher.getInstance(context).launchUrl(context, link);
                return true;
            }
            return openUrl(context, link);
        }
        if (linkType == 2) {
            // Type 2 opens storeUrl rather than link, limited to the com.android.vending package.
            return openInPackage(context, "com.android.vending", storeUrl);
        }
        if (linkType == 1) {
            return ActivityLauncher.start(context, WebViewActivity.createIntent(context, link, false));
        }

        // Any other type, such as 3 or -1, opens the link as a plain URL.
        return openUrl(context, link);
    }

    public static boolean openUrl(Context context, String url) {
        return openUrlOrStore(context, url, false);
    }

    public static boolean openUrlOrStore(Context context, String url, boolean preferCustomTabs) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (context == null) {
            // ignore
            return false;
        } else {

            Intent intent = IntentUtils.createIntent(context, url);
            if (intent == null) {
                return false;
            }
            // A custom tab is used only when it is requested, the URL is http or https, and more
            // than one activity matches by default, for example two browsers; with zero or one
            // match, the intent is started directly. openUrl passes false, so it always starts the
            // intent.
            if (!preferCustomTabs
                    || !(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
                    || context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 1) {
                return ActivityLauncher.start(context, intent);
            }
            CustomTabsLauncher.getInstance(context).launchUrl(context, url);
            return true;
        }
    }
}
