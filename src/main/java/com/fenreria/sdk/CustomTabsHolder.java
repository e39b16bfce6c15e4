/*
 * Package-private static helper that takes a Custom Tabs session and wraps it in a weak reference.
 */
package com.fenreria.sdk;

import androidx.browser.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

abstract class CustomTabsHolder {

    public static void hold(CustomTabsSession session) {
        new WeakReference<CustomTabsSession>(session);
    }
}
