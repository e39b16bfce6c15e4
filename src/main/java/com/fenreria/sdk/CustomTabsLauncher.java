/*
 * Opens URLs in a Custom Tabs browser through one shared instance. Construction resolves a browser
 * package and binds its service, and onServiceConnected stores the client, warms it up and marks
 * the launcher bound. openUrl works only after that: it hints the URL through a lazily created
 * session and then launches a tab. Before the connection exists it only retries setup and drops
 * the URL.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.safedk.android.utils.Logger;

import java.util.List;

public class CustomTabsLauncher implements CustomTabsManager {

    private static final String TAG = "CustomTabsLauncher";

    /**
     * Passed as the list of other likely URL bundles in mayLaunchUrl.
     */
    List relations = null;
    private CustomTabsClient client;
    private CustomTabsSession session;
    private String packageName;
    private CustomTabsServiceConnection connection;
    private boolean bound;

    private Uri pendingUri;

    /**
     * Created by init or getInstance; the first Context passed decides the package and the
     * binding.
     */
    private static CustomTabsLauncher instance;

    @Override
    public void onServiceDisconnected() {
        // With the client gone, getSession discards its session and openUrl falls back to setup.
        client = null;
    }

    @Override
    public void onServiceConnected(CustomTabsClient customTabsClient) {
        this.client = customTabsClient;
        if(client != null) {
            // warmup() is only a hint to the browser; a connected client counts as bound whatever
            // it returns.
            this.client.warmup(0L);
            bound = true;
        }
    }

    private CustomTabsLauncher(Context context) {
        setup(context);
    }

    private void bindService(Context context) {
        // Skips rebinding while a client is connected or a binding is pending; with no browser
        // package nothing is bound.
        if(client != null || connection != null) return;

        if (TextUtils.isEmpty(this.packageName)) {
            return;
        }
        this.connection = new CustomTabsConnection(this);
        boolean success = CustomTabsClient.bindCustomTabsService(context.getApplicationContext(), this.packageName, connection);

        // A failed bind clears connection so that a later setup can try again.
        if(! success) {
            this.connection = null;
        }
    }

    public static CustomTabsLauncher getInstance(Context context){
        if (null == instance) {
            init(context);
        }
        return instance;
    }

    /**
     * Creates one session per connected client and reuses it until the client goes away.
     */
    private CustomTabsSession getSession() {
        if(client == null) {
            session = null;
            return null;
        }

        if(session == null) {
            session = client.newSession(new CustomTabsLauncher.NavigationCallback());
            CustomTabsHolder.hold(session);
        }

        return session;
    }

    public static void init(Context context){
        if (null != instance) {
            return;
        }
        instance = new CustomTabsLauncher(context);
    }

    /**
     * Only hints the browser to preload pendingUri; openUrl then opens it.
     */
    private void mayLaunch() {
        final CustomTabsSession session = this.getSession();

        if(this.client != null && session != null) {
            session.mayLaunchUrl(pendingUri, null, this.relations);
        }
    }

    private void setup(Context context) {
        packageName = BrowserPackageResolver.resolvePackageName(context);
        bindService(context);
    }

    public static void launchUrlWithIntent(CustomTabsIntent customTabsIntent, Context context, Uri uri) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if (uri == null) {
            return;
        }
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Works with or without a session: with no connected client the builder gets null and still
     * produces a plain intent.
     */
    public void launchUrl(Context context, String url) {
        try {
            CustomTabsSession customTabsSession = this.getSession();
            CustomTabsIntent intent = new CustomTabsIntent.Builder(customTabsSession).build();

            // Starting an Activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK.
            if (! (context instanceof Activity)) {
                intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            CustomTabsLauncher.launchUrlWithIntent(intent, context, Uri.parse(url.trim()));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Sorry, we couldn't find any browser app", Toast.LENGTH_SHORT).show();
        }
    }

    public void openUrl(Context context, String url) {
        if(TextUtils.isEmpty(url))
            return;

        // Until onServiceConnected has run, the call only re-resolves the package and tries to
        // bind, then returns without opening the URL, so the caller must call again.
        if(client == null || !bound) {
            setup(context);
            return;
        }

        pendingUri = Uri.parse(url.trim());

        // Sends the prefetch hint first, then does the actual launch on the same session.
        mayLaunch();
        launchUrl(context, url);
    }

    /**
     * Only logs navigation event codes and takes no other action.
     */
    private static class NavigationCallback extends CustomTabsCallback {

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            Log.w(TAG, "onNavigationEvent: Code = " + navigationEvent);
        }

    }


}
