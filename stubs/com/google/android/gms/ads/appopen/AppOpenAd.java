// Stand-in for Google Mobile Ads (not served): an app-open ad. A load succeeds on the main looper unless a test
// set an error for the ad unit (StandIns.failNextLoad); a shown ad is shown, pays its revenue
// (StandIns.revenue, in micros) and is dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import standins.StandIns;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private final String adUnitId;
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback callback;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    /**
     * Context, request and orientation are ignored; only the ad unit id and a pending failure
     * decide the result.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        StandIns.record("AdMob", "app open load " + adUnitId);
        final Integer failure = StandIns.takeFailure(adUnitId);
        StandIns.post(() -> {
            if (failure == null) {
                callback.onAdLoaded(new AppOpenAd(adUnitId));
            } else {
                callback.onAdFailedToLoad(new LoadAdError("stand-in load error " + failure));
            }
        });
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        StandIns.record("AdMob", "app open show " + adUnitId);
        StandIns.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (paidListener != null) {
                // Revenue becomes micros, rounded: 0.0125 gives 12500; Google Mobile Ads reports
                // what the ad earned.
                paidListener.onPaidEvent(new AdValue(Math.round(StandIns.revenue() * 1000000)));
            }
            callback.onAdDismissedFullScreenContent();
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }
}
