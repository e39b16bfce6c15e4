// Stand-in for Google Mobile Ads (not served): its initialization calls back on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standins.StandIns;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIns.record("AdMob", "initialize");
        StandIns.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
