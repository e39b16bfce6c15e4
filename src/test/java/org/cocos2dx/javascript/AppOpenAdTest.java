/*
 * Follows the app-open ad through AppActivity start-up, with remote config values set before
 * launch. It checks the remote switch, the interval and the row-break count, then one show with
 * its revenue reports. It also checks a reload after setDoneLoading(true), expiry after five
 * hours, and the switch turned off. Messages to the game are read from the last engine call that
 * was recorded, and ad calls from the AdMob, AppsFlyer and Analytics records.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    /**
     * Returns the last recorded engine message. An empty record throws IndexOutOfBoundsException.
     */
    private static String lastToGame() {
        List<String> engine = StandIns.calls("engine");
        return engine.get(engine.size() - 1);
    }

    /**
     * Runs everything posted to the main looper, so callbacks from start-up or a show have
     * happened before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appOpenAdFollowsTheRemoteSwitchFirstOpenDoneLoadingAndExpiry() {
        // Numbers are given as doubles. The test expects them read back as ints: 45.0 as 45 and
        // 5.0 as 5.
        FirebaseRemoteConfig.setFetchedValues(Map.of("show_open_ads", true, "ads_interval", 45.0,
                "num_row_break_continue", 5.0));
        // This is the revenue value the test expects in the AppsFlyer and Analytics records after
        // the show.
        StandIns.setRevenue(0.0015);
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertTrue(Firebase.getAdsOpen());
        assertEquals(45, Firebase.getTimeShowAdsInter());
        assertEquals(5, Firebase.getTotalRowBreak());
        assertFalse(Firebase.getAdsOpenFirstTime());
        // first open: no ad while show_open_ads_first_open is off
        assertEquals("cc.NativeEventHandler.eventReceiver('delayTimeExtendThreeSec')", lastToGame());
        assertTrue(AppOpenAdManager.isAdAvailable());

        AppOpenAdManager.showAdIfAvailable();
        idle();
        assertTrue(StandIns.calls("AdMob").contains("app open show ca-app-pub-0000000000000000/0000000000"));
        assertEquals("cc.NativeEventHandler.eventReceiver('doneShowAdOpen')", lastToGame());
        assertTrue(StandIns.calls("AppsFlyer").contains("revenue AdMob Network googleadmob 0.0015 USD"));
        assertTrue(StandIns.calls("Analytics").contains(
                "ad_impression ad_format=Open Ads ad_platform=Admob ad_source=AdMob Network ad_unit_name=5450213213286189855 currency=USD value=0.0015"));
        // The shown ad is used up, so none is available until the next load.
        assertFalse(AppOpenAdManager.isAdAvailable());

        AppOpenAdManager.setDoneLoading(true);
        AppOpenAdManager.loadAd(AppActivity.inst);
        idle();
        // Still one show: loading once loading is done does not show the new ad, and the last game
        // message is unchanged.
        assertEquals(1, StandIns.calls("AdMob").stream().filter(c -> c.startsWith("app open show")).count());
        assertEquals("cc.NativeEventHandler.eventReceiver('doneShowAdOpen')", lastToGame());

        long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600000L;
        // Setting loadTime five hours back makes the loaded ad count as expired.
        ReflectionHelpers.setStaticField(AppOpenAdManager.class, "loadTime", fiveHoursAgo);
        assertFalse(AppOpenAdManager.isAdAvailable());

        // With the remote switch off, a show request only sends the delay message to the game.
        Firebase.setOpenAds(false);
        AppOpenAdManager.showAdIfAvailable();
        idle();
        assertEquals("cc.NativeEventHandler.eventReceiver('delayTimeExtendThreeSec')", lastToGame());
    }
}
