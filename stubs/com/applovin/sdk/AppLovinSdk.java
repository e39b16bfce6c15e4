// Stand-in for AppLovin MAX (not served): the SDK; its initialization calls back on the main looper.
package com.applovin.sdk;

import android.content.Context;

import standins.StandIns;

/**
 * initializeSdk only records and posts its callback; the configuration's country code is fixed at
 * US.
 */
public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void setMediationProvider(String provider) {
        StandIns.record("MAX", "mediation provider " + provider);
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        StandIns.record("MAX", "initialize");
        StandIns.post(() -> listener.onSdkInitialized(instance.configuration));
    }
}
