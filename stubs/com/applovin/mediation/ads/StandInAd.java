// Stand-in for AppLovin MAX (not served): what its interstitial, rewarded and banner ads share. A load
// succeeds on the main looper unless a test set an error for the ad unit (StandIns.failNextLoad);
// a shown ad is displayed, pays its revenue, rewards (rewarded ads) and is closed.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import standins.StandIns;

class StandInAd implements MaxAd {
    final String adUnitId;
    final MaxAdFormat format;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    boolean ready;

    StandInAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void load() {
        StandIns.record("MAX", format.getDisplayName() + " load " + adUnitId);
        final Integer failure = StandIns.takeFailure(adUnitId);
        StandIns.post(() -> {
            if (failure == null) {
                ready = true;
                listener.onAdLoaded(this);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError() {
                    @Override
                    public String getMessage() {
                        return "stand-in load error " + failure;
                    }

                    @Override
                    public int getCode() {
                        return failure;
                    }
                });
            }
        });
    }

    void show() {
        StandIns.record("MAX", format.getDisplayName() + " show " + adUnitId);
        ready = false;
        StandIns.post(() -> {
            listener.onAdDisplayed(this);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(this);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(this, new MaxReward() {
                });
            }
            listener.onAdHidden(this);
        });
    }

    @Override
    public String getNetworkName() {
        // Fixed here; MAX gives the name of whichever network served the ad.
        return "AppLovin";
    }

    @Override
    public double getRevenue() {
        // A value set through StandIns, where MAX reports what the served ad earned.
        return StandIns.revenue();
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public String getNetworkPlacement() {
        // The ad unit id is returned here; MAX gives the underlying network's own placement id.
        return adUnitId;
    }
}
