/*
 * A single lazily created instance handles both jobs. It holds no state of its own: each call
 * either posts to the GL thread or reads or writes the default shared preferences.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Messages to the game, sent on the GL thread, and flags kept in the default preferences.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static Utils inst;

    public static Utils getInst() {
        if (inst == null) {
            inst = new Utils();
        }
        return inst;
    }

    public void handlerMessageToGame(final String eventName) {
        Log.i(TAG, "handlerMessageToGame: " + eventName);
        // evalString has to run on the GL thread, so the call is posted there and runs after this
        // method returns.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The event name goes into a single-quoted JS string as it is, so it must not
                // contain quotes or backslashes.
                Cocos2dxJavascriptJavaBridge.evalString("cc.NativeEventHandler.eventReceiver('" + eventName + "')");
            }
        });
    }

    /**
     * Tells the game whether a rewarded ad is ready.
     */
    public void handlerLoadAdsRewardDone(boolean isLoaded) {
        handlerMessageToGame(isLoaded ? "loadAdsRewardDone" : "loadAdsRewardFail");
    }

    public boolean getDataBool(Context context, String key) {
        // A key that was never saved reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public void saveDataBool(Context context, String key, boolean value) {
        // apply writes to disk in the background, but getDataBool sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
