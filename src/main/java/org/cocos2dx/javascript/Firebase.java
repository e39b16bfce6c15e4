/*
 * Starts Firebase: initializeFirebase sets up the app, then analytics, then loads Remote Config
 * into static fields that other classes read through getters. Each field starts with an in-code
 * value, is overwritten when the bundled defaults are applied, and is overwritten again if
 * fetchAndActivate succeeds. The logging methods do nothing until analytics is set up. Double
 * config values become ints: some are cut when stored, others when read.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Firebase {

    private static final String TAG = "Firebase";

    /**
     * Stays null until initFirebaseAnalytics runs; both logging methods check for this and return
     * early.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;


    /**
     * These in-code values apply until a Remote Config listener overwrites them.
     */
    private static boolean useNewSound = true;
    private static boolean isUseOpenAds = true;
    private static double timeShowAdsInter = 30;
    private static boolean showAdsOpen = false;
    private static boolean showAdOpenFirstTime = false;

    private static boolean showContinueRepeat = false;
    private static boolean showAdsBreak = false;
    private static double timeAdsBreak = 60;
    private static int currentContinuePopup = 1;
    private static int totalRowBreak = 3;

    /**
     * Values are read twice: once the defaults are set, from whatever is already active or the
     * defaults, and again after fetchAndActivate succeeds. Callers reading in between see the
     * earlier set.
     */
    public static void getRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // A fetch made within 60 seconds of the last one is served from the cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // The defaults apply asynchronously; reading before they are set would give 0 and false.
        remoteConfig.setDefaultsAsync(config.RemoteConfigDefaults.defaults).addOnCompleteListener(AppActivity.inst, task -> {
            // The keys are read whether or not setting the defaults succeeded.
            setUseNewSound(remoteConfig.getBoolean("use_new_sound"));
            setTimeShowAdsInter(remoteConfig.getDouble("ads_interval"));
            setUseOpenAds(remoteConfig.getBoolean("resume_ads"));

            setOpenAds(remoteConfig.getBoolean("show_open_ads"));
            setAdsOpenFirstTime(remoteConfig.getBoolean("show_open_ads_first_open"));

            setShowContinueRequest(remoteConfig.getBoolean("show_continue_repeat"));
            setShowAdsBreak(remoteConfig.getBoolean("show_ads_break"));
            setTimeAdsBreak(remoteConfig.getDouble("time_ads_break"));
            setPopupContinueVersion(remoteConfig.getDouble("popup_continue_version"));
            setTotalRowBreak(remoteConfig.getDouble("num_row_break_continue"));
        });

        // Activates the fetched values; on success the same keys are read again, overriding the
        // values from the defaults.
        remoteConfig.fetchAndActivate().addOnCompleteListener(AppActivity.inst, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    setUseNewSound(remoteConfig.getBoolean("use_new_sound"));
                    setTimeShowAdsInter(remoteConfig.getDouble("ads_interval"));
                    setUseOpenAds(remoteConfig.getBoolean("resume_ads"));
                    setOpenAds(remoteConfig.getBoolean("show_open_ads"));
                    setAdsOpenFirstTime(remoteConfig.getBoolean("show_open_ads_first_open"));
                    setShowContinueRequest(remoteConfig.getBoolean("show_continue_repeat"));
                    setShowAdsBreak(remoteConfig.getBoolean("show_ads_break"));
                    setTimeAdsBreak(remoteConfig.getDouble("time_ads_break"));
                    setPopupContinueVersion(remoteConfig.getDouble("popup_continue_version"));
                    setTotalRowBreak(remoteConfig.getDouble("num_row_break_continue"));
                    Log.i(TAG, "Fetch data success: " + useNewSound + " , " + timeShowAdsInter + " , " + isUseOpenAds);
                    Log.i(TAG, "Fetch data success3: " + showAdsOpen + ", " + showAdOpenFirstTime);
                    Log.i(TAG, "Fetch data success4: " + showContinueRepeat + ", " + showAdsBreak + ", " + timeAdsBreak + ", " + currentContinuePopup + ", " + totalRowBreak);
                } else {
                    // On failure, the values already set stay in place.
                    Log.i(TAG, "Fetch data failed: " + task.getException().getMessage());
                }
            }
        });
    }

    public static void initializeFirebase() {
        // The app must be set up first, because analytics and Remote Config depend on it.
        FirebaseApp.initializeApp(AppActivity.inst);
        initFirebaseAnalytics();
        getRemoteConfig();
    }

    private static void initFirebaseAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext());
    }

    public static void logEvent(String type) {
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.logEvent(type, null);
        Log.i(TAG, "logEvent: " + type);
    }

    public static void logEventWithParam(String type, Bundle bundle) {
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.logEvent(type, bundle);
    }

    public static boolean getUseNewSound() {
        return Firebase.useNewSound;
    }

    public static void setUseNewSound(boolean useNewSound) {
        Firebase.useNewSound = useNewSound;
    }

    public static int getTimeShowAdsInter() {
        // Cuts toward zero when read, so 30.9 seconds becomes 30.
        return (int) Firebase.timeShowAdsInter;
    }

    public static void setTimeShowAdsInter(double timeShowAdsInter) {
        Firebase.timeShowAdsInter = timeShowAdsInter;
    }

    public static boolean getUseOpenAds() {
        return Firebase.isUseOpenAds;
    }

    public static void setUseOpenAds(boolean isUseOpenAds) {
        Firebase.isUseOpenAds = isUseOpenAds;
    }

    public static boolean getAdsOpen() {
        return Firebase.showAdsOpen;
    }

    public static void setOpenAds(boolean showAdsOpen) {
        Firebase.showAdsOpen = showAdsOpen;
    }

    public static boolean getAdsOpenFirstTime() {
        return Firebase.showAdOpenFirstTime;
    }

    public static void setAdsOpenFirstTime(boolean showAdOpenFirstTime) {
        Firebase.showAdOpenFirstTime = showAdOpenFirstTime;
    }

    public static boolean getShowContinueRequest() {
        return Firebase.showContinueRepeat;
    }

    public static void setShowContinueRequest(boolean showContinueRepeat) {
        Firebase.showContinueRepeat = showContinueRepeat;
    }

    public static boolean getShowAdsBreak() {
        return Firebase.showAdsBreak;
    }

    public static void setShowAdsBreak(boolean showAdsBreak) {
        Firebase.showAdsBreak = showAdsBreak;
    }

    public static int getTimeAdsBreak() {
        // Cut when read, so 60.5 becomes 60.
        return (int) Firebase.timeAdsBreak;
    }

    public static void setTimeAdsBreak(double timeAdsBreak) {
        Firebase.timeAdsBreak = timeAdsBreak;
    }

    public static int getPopupContinueVersion() {
        return Firebase.currentContinuePopup;
    }

    public static void setPopupContinueVersion(double currentContinuePopup) {
        // Cut when stored, so 2.7 becomes 2.
        Firebase.currentContinuePopup = (int) currentContinuePopup;
    }

    public static int getTotalRowBreak() {
        return Firebase.totalRowBreak;
    }

    public static void setTotalRowBreak(double totalRowBreak) {
        // Cut when stored, so 3.9 becomes 3.
        Firebase.totalRowBreak = (int) totalRowBreak;
    }

}
