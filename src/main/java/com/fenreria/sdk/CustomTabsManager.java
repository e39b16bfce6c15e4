/*
 * Callback contract for a custom tabs service connecting and disconnecting.
 */
package com.fenreria.sdk;

import androidx.browser.customtabs.CustomTabsClient;

interface CustomTabsManager {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
