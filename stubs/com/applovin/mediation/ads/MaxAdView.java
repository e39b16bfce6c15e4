// Stand-in for AppLovin MAX (not served): a banner view; it loads like the other ads and records its auto-refresh.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import standins.StandIns;

/**
 * Shows no ad content, unlike MAX; setExtraParameter ignores its arguments, which MAX applies to
 * the banner.
 */
public class MaxAdView extends View {
    private final StandInAd ad;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInAd(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void loadAd() {
        ad.load();
    }

    public void setExtraParameter(String key, String value) {
    }

    public void startAutoRefresh() {
        StandIns.record("MAX", "BANNER auto-refresh on");
    }

    public void stopAutoRefresh() {
        StandIns.record("MAX", "BANNER auto-refresh off");
    }
}
