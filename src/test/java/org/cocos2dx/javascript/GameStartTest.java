/*
 * Starts AppActivity without setting remote values and checks that start-up loads interstitial,
 * rewarded and app-open ads. It then works the banner from two threads, shows an interstitial and
 * shows a rewarded ad. Each step is checked through the calls recorded for MAX, the game engine,
 * AppsFlyer and Analytics, and through TroasCache in the default shared preferences. TroasCache
 * gathers revenue until a daily revenue event is sent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps an event name in the call string that the game engine receives.
     */
    private static String toGame(String event) {
        return "cc.NativeEventHandler.eventReceiver('" + event + "')";
    }

    @Test
    public void startLoadsAdsAndShowsThemWithTheirRevenue() throws Exception {
        StandIns.setRevenue(0.006);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // 30 is the interval the test expects when no remote values are set.
        assertEquals(30, Firebase.getTimeShowAdsInter());
        assertTrue(Firebase.getUseNewSound());
        List<String> max = StandIns.calls("MAX");
        assertTrue(max.toString(), max.contains("INTER load YOUR_INTERSTITIAL_AD_UNIT_ID")
                && max.contains("REWARDED load YOUR_REWARDED_AD_UNIT_ID"));
        assertTrue(StandIns.calls("Bigo").contains("initialize"));
        assertTrue(StandIns.calls("AdMob").contains("app open load ca-app-pub-0000000000000000/0000000000"));
        assertTrue(StandIns.calls("engine").contains(toGame("loadAdsRewardDone")));
        assertTrue(AppLovin.isInterAdAvailable() && AppLovin.isRewardAdAvailable());

        AppLovin.showBanner();
        // the game thread asks again before the banner's load callback has run
        Thread game = new Thread(AppLovin::showBanner);
        game.start();
        game.join();
        idle();
        assertTrue(StandIns.calls("MAX").contains("BANNER load YOUR_BANNER_AD_UNIT_ID"));
        AppLovin.hideAdsBanner();
        idle();
        AppLovin.showBanner();
        idle();
        List<String> bannerCalls = StandIns.calls("MAX");
        // Showing the banner again after hiding it is expected to turn auto-refresh back on as the
        // latest MAX call, after hide had turned it off.
        assertEquals("BANNER auto-refresh on", bannerCalls.get(bannerCalls.size() - 1));
        assertTrue(bannerCalls.contains("BANNER auto-refresh off"));

        AppLovin.showInterAd();
        idle();
        assertTrue(StandIns.calls("engine").contains(toGame("onInterstitialAdClosed")));
        assertTrue(StandIns.calls("AppsFlyer").contains("event af_inters_displayed"));
        // After one interstitial, TroasCache holds its 0.006 revenue.
        assertEquals(0.006f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("TroasCache", 0), 1e-6);

        AppLovin.showRewardAd();
        idle();
        List<String> engine = StandIns.calls("engine");
        // The reward is expected to reach the game before the closed event.
        assertTrue(engine.indexOf(toGame("onUserEarnedReward")) < engine.indexOf(toGame("onRewardedAdClosed")));
        assertTrue(StandIns.calls("AppsFlyer").contains("revenue AppLovin applovinmax 0.006 USD"));
        List<String> analytics = StandIns.calls("Analytics");
        assertTrue(analytics.toString(), analytics.stream().anyMatch(e -> e.startsWith("ad_impression ad_format=REWARDED")));
        assertTrue(analytics.stream().anyMatch(e -> e.startsWith("paid_ad_impression ad_format=INTER")));
        // Two shows at 0.006 sum to 0.012. The record is matched by prefix, so value=0.012
        // matches, and exactly one such event is expected.
        assertEquals(1, analytics.stream().filter(e -> e.startsWith("Daily_Ads_Revenue currency=USD value=0.01")).count());
        // After that event, TroasCache is expected to be back at 0.
        assertEquals(0f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("TroasCache", 1), 0);
    }
}
