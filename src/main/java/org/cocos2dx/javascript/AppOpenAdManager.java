/*
 * Loads and shows one AdMob app-open ad, and reports each outcome to the game as a message string
 * through Utils. initAdOpen stores the activity and, when enabled, starts the Mobile Ads SDK; when
 * that finishes it calls loadAd, and a successful load goes straight on to showAdIfAvailable.
 * Whether the ad is shown depends on Firebase remote-config flags, a stored first-open flag and
 * isDoneLoading. When the ad is skipped or closes, the game receives "delayTimeExtendThreeSec" or
 * "doneShowAdOpen". The cached ad, load time and the loading and showing flags are static, so the
 * singleton and the static methods share them, and paid events go to Firebase analytics and
 * AppsFlyer.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppOpenAdManager {


    /**
     * Ad unit passed to each AppOpenAd.load request.
     */
    private static final String APP_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String TAG = "AOA";

    /**
     * Created lazily by getInst; its instance methods only read the static state.
     */
    private static AppOpenAdManager inst;

    /**
     * Holds a value from a successful load until that ad is dismissed or fails to show.
     */
    private static AppOpenAd appOpenAd = null;
    /**
     * Set before a request starts and cleared in both load callbacks, so overlapping requests are
     * refused.
     */
    private static boolean isLoadingAd = false;
    /**
     * Set just before show and cleared 20 seconds after dismissal or show failure;
     * showAdIfAvailable returns early while it is true.
     */
    private static boolean isShowingAd = false;
    private boolean isNewUser = false;

    /**
     * Epoch milliseconds of the last successful load, or 0 before any load.
     */
    private static long loadTime = 0;
    private static boolean canShowResumeAds;

    private static Activity currentActivity;

    /**
     * Set by setDoneLoading; when true, showAdIfAvailable reports completion without showing the
     * ad.
     */
    public static boolean isDoneLoading = false;

    public static AppOpenAdManager getInst() {
        if (inst == null) {
            inst = new AppOpenAdManager();
        }
        return inst;
    }

    public static void initAdOpen(boolean isOn) {
        // The activity is captured even when isOn is false, and every later show uses it.
        currentActivity = AppActivity.inst;
        if (!isOn) return;
        MobileAds.initialize(
                Cocos2dxActivity.getContext(),
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Log.d(TAG, "onInitializationComplete");
                        // The first load starts only after SDK initialization completes.
                        AppOpenAdManager.getInst().loadAd(Cocos2dxActivity.getContext());
                    }
                });
    }

    public static void loadAd(Context context) {
        // A fresh cached ad is reused rather than replaced: an ad loaded three hours ago blocks a
        // new request, while one loaded five hours ago fails isAdAvailable and a new load goes
        // ahead.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, APP_AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Cleared before the game is told, so the game can start another load.
                isLoadingAd = false;
                Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                Utils.getInst().handlerMessageToGame("loadAdOpenFail");
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                isLoadingAd = false;
                // Feeds the four-hour freshness check in isAdAvailable.
                loadTime = (new Date()).getTime();
                Log.d(TAG, "onAdLoaded");

                appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        logEventPaidAdImpressionAdOpen(ad, adValue);
                    }
                });

                // A load is followed at once by a show attempt, so the load and the show form one
                // chain.
                getInst().showAdIfAvailable();
            }
        });
    }

    /**
     * Reads the paid value and the adapter's source details, then logs the impression once to
     * Firebase as ad_impression and once to AppsFlyer as ad revenue.
     */
    public static void logEventPaidAdImpressionAdOpen(AppOpenAd appOpenAd, AdValue adValue) {
        double adRevenue = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();
        int precision = adValue.getPrecisionType();

        // Converts micros to whole units, so 2,500,000 micros becomes 2.5.
        double adRevenueToDollarUSD = adRevenue / 1000000; //USD
        String mAdUnitId = appOpenAd.getAdUnitId();
        AdapterResponseInfo loadedAdapterResponseInfo = appOpenAd.getResponseInfo().getLoadedAdapterResponseInfo();
        String mSourcePlatform = loadedAdapterResponseInfo.getAdSourceName();
        String mSourceId = loadedAdapterResponseInfo.getAdSourceId();
        String mSourceInstanceName = loadedAdapterResponseInfo.getAdSourceInstanceName();
        String mSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();


        ResponseInfo responseInfo = appOpenAd.getResponseInfo();
        Bundle extras = responseInfo.getResponseExtras();

        String mediationGroupName = extras.getString("mediation_group_name");
        String mediationABTestName = extras.getString("mediation_ab_test_name");
        String mediationABTestVariant = extras.getString("mediation_ab_test_variant");

        Bundle paramsFirebase = new Bundle();
        paramsFirebase.putString("ad_platform", "Admob");
        paramsFirebase.putString("ad_source", mSourcePlatform);
        paramsFirebase.putString("ad_format", "Open Ads");
        paramsFirebase.putString("ad_unit_name", mSourceId);
        paramsFirebase.putDouble("value", adRevenueToDollarUSD);
        paramsFirebase.putString("currency", "USD");

        Firebase.logEventWithParam("ad_impression", paramsFirebase);
        Log.i(TAG, " logEventPaidAdImpressionAdOpen: " + paramsFirebase.toString());

        Map<String, String> params = new HashMap<>();
        params.put("ad_platform", "Admob");
        params.put("ad_source", mSourcePlatform);
        params.put("ad_unit_name", mSourceId);
        params.put("ad_format", "Open Ads");
        // The map holds only strings, so 2.5 is stored as "2.5".
        params.put("value", adRevenueToDollarUSD + "");
        params.put("currency", currencyCode);
        params.put("ad_unit", mAdUnitId);
        AFApplication.logAdRevenue(mSourcePlatform, MediationNetwork.googleadmob, currencyCode, adRevenueToDollarUSD, params);
    }

    public static void onShowAdCompleteListener() {
        Log.d(TAG, "OnShowAdCompleteListener:");
        Utils.getInst().handlerMessageToGame("doneShowAdOpen");
    }

    public static void setDoneLoading(boolean isLoading) {
        getInst().isDoneLoading = isLoading;
        Log.d(TAG, "setDoneLoading: " + getInst().isDoneLoading);
    }

    /**
     * Checks run in a fixed order: the show_open_ads flag, then the first-open rule, then
     * isDoneLoading, then isShowingAd. Only the first two send the delay message.
     */
    public static void showAdIfAvailable() {
        Log.d(TAG, "showAdIfAvailable show_open_ads: " + Firebase.getAdsOpen());
        if (!Firebase.getAdsOpen()) {
            Utils.getInst().handlerMessageToGame("delayTimeExtendThreeSec");
            return;
        }

        Log.d(TAG, "showAdIfAvailable show_open_ads_first_open: " + Firebase.getAdsOpenFirstTime());
        // Runs only while the stored first-open flag is not yet true, and sets it right away. The
        // first launch shows the ad only when show_open_ads_first_open is on; later launches skip
        // this block.
        if (!Utils.getInst().getDataBool(Cocos2dxActivity.getContext(), Define.FIRST_OPEN)) {
            Utils.getInst().saveDataBool(Cocos2dxActivity.getContext(), Define.FIRST_OPEN, true);
            if (!Firebase.getAdsOpenFirstTime()) {
                Utils.getInst().handlerMessageToGame("delayTimeExtendThreeSec");
                return;
            }
        }

        Log.d(TAG, "showAdIfAvailable isDoneLoading: " + isDoneLoading);
        // Once the game has finished loading, no ad is shown, and the game is simply told that the
        // ad is done.
        if (isDoneLoading) {
            onShowAdCompleteListener();
            return;
        }

        if (isShowingAd) {
            Log.d(TAG, "showAdIfAvailable: The app open ad is already showing ...");
            return;
        }
        // Set the fullscreen callback.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.d(TAG, "onAdDismissedFullScreenContent");
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        // A Handler built with no arguments posts to the looper of the current
                        // thread. Holding the flag for 20000 ms (20 seconds) blocks further shows
                        // during that time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isShowingAd = false;
                            }
                        }, 20000);
                        // The game is told right away; this does not wait for the 20-second delay.
                        onShowAdCompleteListener();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.d(TAG, "onAdFailedToShowFullScreenContent" + adError.getMessage());
                        // Same cleanup as on dismissal, so both ways out leave the same state.
                        appOpenAd = null;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isShowingAd = false;
                            }
                        }, 20000);
                        onShowAdCompleteListener();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.d(TAG, "onAdImpression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }
                });
        // Set before show so that a second call during the show returns early.
        isShowingAd = true;
        appOpenAd.show(currentActivity);
    }

    public static boolean isAdAvailable() {
        // An ad counts as available only if it is cached and was loaded less than four hours ago.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public static boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: loaded 3 hours ago gives 10,800,000 ms, which is less than 3,600,000 × 4 =
        // 14,400,000, so the result is true. With loadTime 0, the difference is the current epoch
        // time.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean getStatusConnection() {
        return AppLovin.getInst().isNoNetwork;
    }

    public boolean getStatusShowAd() {
        return isShowingAd;
    }

    /**
     * Returns nothing; it only posts checkIsNewUserOrNot to the game.
     */
    public void getStatusUser() {
        Utils.getInst().handlerMessageToGame("checkIsNewUserOrNot");
    }

}
