/*
 * Relays Custom Tabs service connect and disconnect events to a CustomTabsManager held only
 * through a weak reference, so this connection does not keep the manager reachable; once the
 * manager has been collected, both events are dropped.
 */
package com.fenreria.sdk;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

class CustomTabsConnection extends CustomTabsServiceConnection {

    private WeakReference callbackRef;

    public CustomTabsConnection(CustomTabsManager callback) {
        callbackRef = new WeakReference(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        // get() returns null after the manager has been garbage-collected, so each callback checks
        // before forwarding.
        CustomTabsManager callback = (CustomTabsManager) callbackRef.get();
        if (callback != null) {
            callback.onServiceConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        CustomTabsManager callback = (CustomTabsManager) callbackRef.get();
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }
}
