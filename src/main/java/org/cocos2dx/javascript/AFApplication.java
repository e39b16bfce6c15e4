/*
 * Keeps the Application instance in a static field so that static helpers can log AppsFlyer in-app
 * events and ad revenue without being given a context.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;

/**
 * The game's application: it hands in-app events and ad revenue to AppsFlyer.
 */
public class AFApplication extends Application {
    private static AFApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void logEvent(String eventName) {
        // Uses the instance stored in onCreate; a call made before that passes a null context.
        AppsFlyerLib.getInstance().logEvent(instance, eventName, null);
    }

    public static void logAdRevenue(String networkName, MediationNetwork mediationNetwork, String currency,
                                    double revenue, Map<String, String> params) {
        // currency must be an ISO 4217 code such as "USD", or Currency.getInstance throws.
        AppsFlyerAdRevenue.logAdRevenue(networkName, mediationNetwork, Currency.getInstance(currency), revenue, params);
    }
}
