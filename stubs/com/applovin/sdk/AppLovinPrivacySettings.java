// Stand-in for AppLovin MAX (not served): privacy flags, recorded.
package com.applovin.sdk;

import android.content.Context;

import standins.StandIns;

/**
 * Only records each value; MAX stores it and applies it.
 */
public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean value, Context context) {
        StandIns.record("MAX", "user consent " + value);
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        StandIns.record("MAX", "age restricted " + value);
    }

    public static void setDoNotSell(boolean value, Context context) {
        StandIns.record("MAX", "do not sell " + value);
    }
}
