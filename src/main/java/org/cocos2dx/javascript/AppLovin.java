/*
 * Wraps the AppLovin MAX SDK so the Cocos2d-x game can show banner, interstitial and rewarded ads
 * and learn how they ended. initAppLovin stores the activity and starts the SDK, and the SDK's
 * init callback starts the interstitial and rewarded loads. The banner view is created only on the
 * first showBanner. All state is static: loading and showing flags keep loads from overlapping and
 * stop an interstitial while another full-screen ad is up, and failed loads retry after growing
 * delays. Ad events reach the game as JavaScript calls on the GL thread, and each paid impression
 * is reported to Firebase and AppsFlyer and added to a stored running total.
 */
package org.cocos2dx.javascript;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdConfig;

public class AppLovin {

    private static final String TAG = "AppLovinMax";

    private static String BANNER_AD_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static String REWARDED_AD_ID = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Counts load failures since the last successful rewarded load and sets the retry delay;
     * onAdLoaded resets it to zero.
     */
    private static int retryAttemptRewarded;
    private static int retryAttemptInter;
    /**
     * Set just before showAd and again on display, and cleared by resetRewarded. While it is true,
     * showInterAd does nothing.
     */
    public static boolean isShowingRewardedAd;

    private static MaxInterstitialAd interstitialAd;
    private static Cocos2dxActivity activity;
    /**
     * Set when either full-screen load fails with one of two specific error codes, and cleared by
     * any successful interstitial or rewarded load. checkLoadAdAgainWhenNetworkEnable acts only
     * while it is true.
     */
    public static boolean isNoNetwork;
    private static MaxAdView adView;

    private static AppLovin inst = null;

    /**
     * Guards loadRewardedAd against a second request while one is pending. It is cleared on load,
     * load failure, hide and display failure.
     */
    private static boolean isLoadingRewardedAd;
    private static boolean isLoadingInterAd;
    public static boolean isShowingInterAd;
    private static MaxRewardedAd rewardedAd;

    /**
     * Master switch checked first by hideAdsBanner, loadAndShowAdsBanner and showBanner, so
     * turning it off silences every banner path.
     */
    private static boolean isOpenBannerAds = true;
    private static boolean isBannerLoading;
    /**
     * Records whether the game currently wants a banner, so a banner that finishes loading after
     * hideAdsBanner stays unshown.
     */
    private static boolean isTryShowBanner = true;
    private static boolean isBannerReady;
    /**
     * True once adView has been added to the activity's content view. Later shows only toggle
     * visibility instead of adding the view again.
     */
    private static boolean isCreatedBannerAds;
    private static int mBannerHeight;

    /**
     * Gates only the banner logs. Interstitial and rewarded events are logged regardless.
     */
    private static boolean isDebug = true;

    /**
     * Lazily creates the single instance. Here it is called only from showBanner, which holds the
     * class lock.
     */
    public static AppLovin getInst() {
        if (inst == null) {
            inst = new AppLovin();
        }
        return inst;
    }

    /**
     * Clears isTryShowBanner even when no banner is visible, so a load still in flight will not
     * show itself when it completes.
     */
    public static void hideAdsBanner() {
        if (!isOpenBannerAds) return;

        if (isDebug) Log.i(TAG, "[AppLovinMax] hideBanner");

        isTryShowBanner = false;
        // Hides only a view that is currently visible. View changes must run on the UI thread, and
        // stopping auto-refresh keeps the hidden banner from fetching new ads.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.INVISIBLE);
                    adView.stopAutoRefresh();
                }
            });
        }
    }

    /**
     * Entry point; the activity must be stored before initSdk, because every SDK and ad
     * constructor below uses it.
     */
    public static void initAppLovin(Cocos2dxActivity activity) {
        AppLovin.activity = activity;
        initSdk();
    }

    private static void initSdk() {
        // The mediation provider and privacy flags are set before initializeSdk so they are
        // already in place when initialization starts.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");

        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
        AppLovinPrivacySettings.setDoNotSell(false, activity);

        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.i(TAG, "Init AppLovin Success");

                // Full-screen ads begin loading only after the SDK reports initialization. Calling
                // showInterAd or showRewardAd earlier would find no ad object.
                loadInterAd();
                loadRewardedAd();

                AdConfig config = new AdConfig.Builder().build();
                BigoAdSdk.InitListener initListener = new BigoAdSdk.InitListener(){
                    @Override
                    public void onInitialized(){

                    }
                };
                BigoAdSdk.initialize(activity.getApplicationContext(), config, initListener);
            }
        });
    }


    /**
     * Reached only through showBanner when adView is still null. It builds the view and starts
     * loading, and the load listener calls showBanner again to attach it.
     */
    private void loadAndShowAdsBanner() {
        if (!isOpenBannerAds) return;

        Log.i(TAG, "[AppLovinMax] loadBannerAds");

        isTryShowBanner = true;
        adView = new MaxAdView( BANNER_AD_ID, activity );

        // 50 dp, for example 150 px at a density of 3.0. The same height is used later for the
        // attached layout params.
        mBannerHeight = (int) (50 * activity.getResources().getDisplayMetrics().density);
        // Initial size is the full screen width in pixels by the computed banner height.
        // showBanner later replaces these params when it attaches the view.
        adView.setLayoutParams(new FrameLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, mBannerHeight));

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdLoaded");

                isBannerReady = true;
                isBannerLoading = false;
                // Shows automatically only if no hideAdsBanner call has come since the load
                // started.
                if (isTryShowBanner) {
                    showBanner();
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdLoadFailed : " + error.getMessage());

                // No retry is scheduled here. A later showBanner finds adView non-null, so it
                // attaches or reveals the existing view rather than reloading.
                isBannerReady = false;
                isBannerLoading = false;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdDisplayed");
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdHidden");
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdClicked");
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdCollapsed");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (isDebug) Log.i(TAG, "[AppLovinMax - BannerAd] onAdDisplayFailed : " + error.getMessage());
            }
        });

        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                logEventAdRevenue(ad);
            }
        });

        // Flags are set before loadAd so they already reflect the pending request if the listener
        // fires quickly.
        isBannerReady = false;
        isBannerLoading = true;
        adView.loadAd();

        // Set after loadAd. The parameter lets MAX pause auto-refresh at once when hideAdsBanner
        // calls stopAutoRefresh.
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
    }

    /**
     * Each call that passes the guard replaces interstitialAd with a new object and listener. The
     * guard is cleared by resetInter on load, failure, hide or display failure.
     */
    private static void loadInterAd() {
        if (isLoadingInterAd) {
            return;
        }
        isLoadingInterAd = true;
        interstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_ID, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.i(TAG, "Load Inter onAdLoaded: " + ad.getNetworkName());
                // Clears the loading flag, so a later loadInterAd would request a new ad even
                // though this one is ready.
                resetInter();
                isNoNetwork = false;
                retryAttemptInter = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.i(TAG, "Load Inter onAdLoadFailed: "+error.getMessage()+ ", errorCode: "+ error.getCode());

                if (error.getCode() == -1000 || error.getCode() == -1009) {
                    isNoNetwork = true;
                }
                resetInter();
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryAttemptInter++;
                // The exponent is capped, so attempt 1 waits 2 s, attempt 4 waits 16 s, and
                // attempt 6 or later waits the cap.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttemptInter ) ) );

                // Handler with no looper argument binds to the looper of the thread running this
                // callback, and the retry runs there.
                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadInterAd();

                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.i(TAG, "Load Inter onAdDisplayed");
                isShowingInterAd = true;

                AFApplication.logEvent("af_inters_displayed");
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                Log.i(TAG, "Load Inter onAdHidden");
                // The game is told the ad closed before the next load starts. The new load
                // replaces interstitialAd, so isInterAdAvailable is false until it loads.
                handleCallNativeToGame("onInterstitialAdClosed");
                resetInter();
                loadInterAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                Log.i(TAG, "Load Inter onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                Log.i(TAG, "Load Inter onAdDisplayFailed: " + error.getMessage());
                resetInter();
                loadInterAd();
            }
        });

        // The revenue listener is attached right after loadAd on the same object, so it is in
        // place before the ad can be shown.
        interstitialAd.loadAd();
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                logEventAdRevenue(ad);
            }
        });

    }

    /**
     * MaxRewardedAd.getInstance returns the SDK's shared object for the unit id, so each pass
     * re-sets the listener on that same object.
     */
    private static void loadRewardedAd() {
        if (isLoadingRewardedAd) {
            return;
        }
        isLoadingRewardedAd = true;

        rewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_ID, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.i(AppLovin.TAG, "Load Rewarded onAdLoaded: " + ad.getNetworkName());
                resetRewarded();
                isNoNetwork = false;
                retryAttemptRewarded = 0;

                // Tells Utils that a rewarded ad is now ready. The failure path below reports
                // false before scheduling its retry.
                Utils.getInst().handlerLoadAdsRewardDone(true);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.i(TAG, "Load Rewarded onAdLoadFailed: "+error.getMessage()+ ", errorCode: "+ error.getCode());

                if (error.getCode() == -1000 || error.getCode() == -1009) {
                    isNoNetwork = true;
                }
                resetRewarded();
                // Rewarded ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryAttemptRewarded++;
                // Same backoff as the interstitial: attempt 2 waits 4 s and attempt 5 waits 32 s.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttemptRewarded ) ) );
                Utils.getInst().handlerLoadAdsRewardDone(false);

                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadRewardedAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.i(TAG, "Load Rewarded onAdDisplayed");

                isShowingRewardedAd = true;

                AFApplication.logEvent("af_rewarded_ad_displayed");
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                Log.i(TAG, "Load Rewarded onAdHidden");

                // The close event is sent whether or not onUserRewarded fired. The game gets the
                // reward only from its own onUserEarnedReward event.
                handleCallNativeToGame("onRewardedAdClosed");


                resetRewarded();
                loadRewardedAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                Log.i(TAG, "Load Rewarded onAdClicked");
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                Log.i(TAG, "Load Rewarded onAdDisplayFailed: " + error.getMessage() + ", errorCode: "+ error.getCode());
                resetRewarded();
                // Tells the game the show failed, then starts a fresh load so a later showRewardAd
                // may succeed.
                handleCallNativeToGame("onFailedToShowReward");
                loadRewardedAd();


                AppActivity.setIsShowIAP();

            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // Rewarded ad was displayed and user should receive the reward
                handleCallNativeToGame("onUserEarnedReward");
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
                Log.i(TAG, "Load Rewarded onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
                Log.i(TAG, "Load Rewarded onRewardedVideoCompleted");
            }
        });

        rewardedAd.loadAd();
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                logEventAdRevenue(ad);
            }
        });
    }

    /**
     * Used by all three revenue listeners. It logs the impression to Firebase twice (ad_impression
     * and paid_ad_impression), reports it to AppsFlyer, and then adds it to the running total.
     */
    private static void logEventAdRevenue( MaxAd ad )  {
        final double revenue = ad.getRevenue();

        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_format", ad.getFormat().getDisplayName());
        bundle.putString("ad_unit_name", ad.getAdUnitId());
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        Firebase.logEventWithParam("ad_impression", bundle);
        Log.i(TAG, "onAdRevenuePaid: " + bundle.toString());
        // Built only for the AppsFlyer call below. It goes alongside the network name, mediation
        // network, currency and revenue.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ad_platform", "Admob");
        params.put("ad_source", ad.getNetworkName());
        params.put("ad_unit_name", ad.getAdUnitId());
        params.put("ad_format", "Open Ads");
        params.put("value", revenue+"");
        params.put("currency", "USD");
        params.put("ad_unit", ad.getAdUnitId());

        logEventPaidAdImpressionMax(ad);
        AFApplication.logAdRevenue(ad.getNetworkName(), MediationNetwork.applovinmax, "USD", revenue, params);
        // Log cho Troas
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Cocos2dxActivity.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The running total is stored as a float under TroasCache, with 0 when nothing is stored
        // yet. It persists across sessions until it reaches the threshold.
        float currentTroasRevenue = sharedPreferences.getFloat("TroasCache", 0);
        currentTroasRevenue += revenue;
        // Example: a stored 0.004 plus revenue 0.007 gives 0.011, which is at least 0.01, so 0.011
        // is logged and the total restarts at 0. A stored 0.004 plus 0.003 gives 0.007, which is
        // stored unlogged.
        if (currentTroasRevenue >= 0.01) {
            logTroasFirebaseAdRevenueEvent(currentTroasRevenue);
            currentTroasRevenue = 0;
            editor.putFloat("TroasCache", currentTroasRevenue);
        }
        else {
            editor.putFloat("TroasCache", currentTroasRevenue);
        }
        // commit writes synchronously on the calling thread and reports success, unlike apply.
        editor.commit();
    }

    private static void logEventPaidAdImpressionMax(MaxAd ad) {
        double revenue = ad.getRevenue();
        // The country code comes from the SDK configuration returned after initialization. All
        // other values come from the paid ad itself.
        String countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
        String networkName = ad.getNetworkName();
        String adUnit = ad.getAdUnitId();
        MaxAdFormat adType = ad.getFormat();
        String placementZone = ad.getPlacement();
        String adNetworkName = ad.getNetworkPlacement();
        String currencyType = "USD";
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "Max");
        bundle.putString("countryCode", countryCode);
        bundle.putString("networkName", networkName);
        bundle.putString("ad_unit_name", adUnit);
        bundle.putString("ad_format", adType.getDisplayName());
        bundle.putString("currency", currencyType);
        bundle.putString("placement", placementZone);
        bundle.putString("networkPlacement", adNetworkName);
        bundle.putDouble("value", revenue);
        Firebase.logEventWithParam("paid_ad_impression", bundle);
        Log.i(TAG, "onAdRevenuePaid: " + bundle.toString());
    }

    /**
     * Receives the accumulated total, not a single impression, and logs it under
     * Daily_Ads_Revenue.
     */
    private static void logTroasFirebaseAdRevenueEvent(float Troasrevenue) {
        Bundle eventParam = new Bundle();
        eventParam.putDouble("value", Troasrevenue);
        eventParam.putString("currency", "USD");
        Firebase.logEventWithParam("Daily_Ads_Revenue", eventParam);
        Log.i(TAG, "logTroasFirebaseAdRevenueEvent: " + eventParam.toString());
    }

    /**
     * Clears both flags together. Loaded, failed, hidden and display-failed events all need the
     * loading guard released, and none of them leave an ad on screen.
     */
    private static void resetInter() {
        isLoadingInterAd = false;
        isShowingInterAd = false;
    }

    private static void resetRewarded() {
        isShowingRewardedAd = false;
        isLoadingRewardedAd = false;
    }

    /**
     * Static synchronized, so it holds the class lock. Concurrent callers cannot both see adView
     * as null and build two banners.
     */
    public static synchronized void showBanner() {
        if (!isOpenBannerAds) {
            return;
        }

        if (isDebug) Log.i(TAG, "[AppLovinMax] showBanner");

        isTryShowBanner = true;

        if (adView != null) {
            // The first show attaches the view to the content at the bottom with the banner
            // height. Later shows only make it visible and restart auto-refresh. The flag is set
            // before the UI runnable is posted, so a second quick call does not add the view again.
            if (isCreatedBannerAds) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.setVisibility(View.VISIBLE);
                        adView.startAutoRefresh();
                    }
                });
            } else {
                // Width fills the parent and the height reuses the value computed in
                // loadAndShowAdsBanner. Bottom gravity pins the banner to the screen's lower edge.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, mBannerHeight);
                params.gravity = Gravity.BOTTOM;
                isCreatedBannerAds = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.addContentView(adView,
                                params);
                    }
                });
            }
        } else {
            getInst().loadAndShowAdsBanner();
        }
    }

    /**
     * Returns without loading while any full-screen ad is showing. Otherwise it shows a ready ad,
     * or starts a load if none is ready.
     */
    public static void showInterAd() {
        if (isShowingInterAd || isShowingRewardedAd) {
            return;
        }
        AFApplication.logEvent("af_inters_ad_eligible");
        if (isInterAdAvailable()) {
            AFApplication.logEvent("af_inters_api_called");
            // Set before showAd so repeated calls return early until onAdHidden or
            // onAdDisplayFailed clears it.
            isShowingInterAd = true;
            interstitialAd.showAd();
        } else {
            loadInterAd();
        }
    }

    /**
     * Unlike showInterAd, this does not check whether an ad is already showing. It logs the
     * eligible event, then either shows the ad or starts a load.
     */
    public static void showRewardAd() {
        AFApplication.logEvent("af_rewarded_ad_eligible");
        if (isRewardAdAvailable()) {
            AFApplication.logEvent("af_rewarded_api_called");
            isShowingRewardedAd = true;
            rewardedAd.showAd();
        } else {
            loadRewardedAd();
        }
    }

    /**
     * Evaluated on the Cocos2d-x GL thread, where the JavaScript engine runs. The event name is
     * quoted inside the script, and each caller in this class passes a fixed name.
     */
    private static void handleCallNativeToGame(final String eventName) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.NativeEventHandler.eventReceiver('"+ eventName +"')");
            }
        });
    }

    /**
     * Depends on loadInterAd having run at least once, which first happens in the SDK init
     * callback.
     */
    public static boolean isInterAdAvailable(){
        return interstitialAd.isReady();
    }

    public static boolean isRewardAdAvailable(){
        return rewardedAd.isReady();
    }

    /**
     * Called when the network is back. It does nothing unless a load has flagged isNoNetwork.
     */
    public static void checkLoadAdAgainWhenNetworkEnable() {
        if (!isNoNetwork) return;

        initAppLovin(AppActivity.inst);

        // Posted to the main looper with a 5000 ms delay. The loads reuse the loading guards, so a
        // request already in flight is not duplicated, and showBanner creates or reveals the
        // banner.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "checkLoadAdAgainWhenNetworkEnable");
                loadInterAd();
                loadRewardedAd();
                showBanner();
            }
        }, 5000);
    }

}
