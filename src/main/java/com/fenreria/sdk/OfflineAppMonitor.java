/*
 * Listens to the app's memory callbacks and asks the OfflineManager to free its cache when the
 * app's UI is hidden.
 */
package com.fenreria.sdk;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Trims the offline cache when the app's UI goes to the background.
 */
class OfflineAppMonitor implements ComponentCallbacks2 {
    private final OfflineManager manager;

    OfflineAppMonitor(Application app, OfflineManager manager, OfflineConfigManager configManager) {
        this.manager = manager;
        // With a null app nothing is registered, so onTrimMemory never runs and this monitor never
        // frees the cache.
        if (app != null) {
            app.registerComponentCallbacks(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the UI-hidden level frees the cache; every other trim level is ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            manager.startFreeCache();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
