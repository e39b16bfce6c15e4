// Stand-in for AppsFlyer (not served): in-app events, recorded.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

import standins.StandIns;

/**
 * Events are only recorded; nothing reaches AppsFlyer.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        StandIns.record("AppsFlyer", "event " + eventName);
    }
}
