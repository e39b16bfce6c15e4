/*
 * Starts AppActivity with the first interstitial load failing with -1009 and the first rewarded
 * load failing with 204. It checks that this sets the no-network flag, tells the game the rewarded
 * load failed, and retries the interstitial after a delay measured on the main looper's clock. It
 * then fails the reload that follows a shown ad with -1000. Finally it checks that
 * checkLoadAdAgainWhenNetworkEnable initializes again and loads the banner.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GameAdFailureTest {
    /**
     * Counts how many times this exact call appears in the MAX record.
     */
    private static int loads(String call) {
        return Collections.frequency(StandIns.calls("MAX"), call);
    }

    @Test
    public void failedLoadsBackOffAndRecoverWhenTheNetworkReturns() {
        String inter = "INTER load YOUR_INTERSTITIAL_AD_UNIT_ID";
        StandIns.failNextLoad("YOUR_INTERSTITIAL_AD_UNIT_ID", -1009);
        StandIns.failNextLoad("YOUR_REWARDED_AD_UNIT_ID", 204);
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLovin.isNoNetwork);
        assertTrue(StandIns.calls("engine").contains("cc.NativeEventHandler.eventReceiver('loadAdsRewardFail')"));
        assertEquals(1, loads(inter));

        // the first retry comes 2 s after the failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1.9 s the retry has not gone out yet. The next 100 ms reaches 2 s and sends it.
        assertEquals(1, loads(inter));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, loads(inter));
        // The successful retry clears the no-network flag.
        assertFalse(AppLovin.isNoNetwork);
        AppLovin.checkLoadAdAgainWhenNetworkEnable();
        // With the flag clear, the check does not initialize a second time.
        assertEquals(1, loads("initialize"));

        // the reload after a shown ad finds no network; once it is back everything loads again
        StandIns.failNextLoad("YOUR_INTERSTITIAL_AD_UNIT_ID", -1000);
        AppLovin.showInterAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLovin.isNoNetwork);
        AppLovin.checkLoadAdAgainWhenNetworkEnable();
        // The test allows 5 s of main-looper time for the second initialize and the loads after
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, loads("initialize"));
        assertFalse(AppLovin.isNoNetwork);
        assertEquals(1, loads("BANNER load YOUR_BANNER_AD_UNIT_ID"));
    }
}
