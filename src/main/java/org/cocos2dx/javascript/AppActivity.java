package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it starts Firebase, AppLovin MAX and, if the remote switch allows, the
 * app-open ad.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    public static AppActivity inst;
    private static boolean isShowIAP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;
        Log.i(TAG, "onCreate");
        // Firebase goes first because the open-ads switch is read from it below.
        Firebase.initializeFirebase();
        AppLovin.initAppLovin(this);
        AppOpenAdManager.initAdOpen(Firebase.getUseOpenAds());
    }

    /**
     * Marks that the game may offer an in-app purchase instead of the ad that could not be shown.
     */
    public static void setIsShowIAP() {
        // Nothing here clears it, so it stays true for the rest of the process.
        isShowIAP = true;
    }

    /** Read by the game through the bridge. */
    public static boolean getIsShowIAP() {
        return isShowIAP;
    }
}
