package com.fenreria.sdk;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

abstract class BrowserPackageResolver {
    /**
     * The package of a browser that supports Custom Tabs, the default one if it does; null when
     * none is installed.
     */
    static String resolvePackageName(Context context) {
        // A null package list lets the default Custom Tabs browser be preferred.
        return CustomTabsClient.getPackageName(context, null);
    }
}
