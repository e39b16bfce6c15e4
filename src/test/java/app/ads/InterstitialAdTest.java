/*
 * Drives one interstitial unit through a local ad server. A show before loading fails, a load
 * reports success, a show starts the video player and posts an impression, and a click in the
 * player opens the landing page in the web view activity. Listener callbacks append to events, so
 * each assertion reads the next index in call order.
 */
package app.ads;

import static fenreria.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Activity;
import android.content.Intent;

import com.fenreria.sdk.core.activity.AdPlayerActivity;
import com.fenreria.sdk.core.activity.WebViewActivity;

import fenreria.Ad;
import fenreria.AdErrorInfo;
import fenreria.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    @Test
    public void interstitialLoadsShowsAndOpensItsLinkOnClick() throws Exception {
        AdServer server = SdkTestSupport.startSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdRegistry.setActivity(host);
        List<String> events = new ArrayList<>();
        AdRegistry ad = AdRegistry.getInstance("3001");
        ad.setListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                events.add("loaded");
            }

            @Override
            public void onLoadResult(Ad ad, AdErrorInfo errorInfo) {
                events.add("load error " + errorInfo.getErrorCode());
            }

            @Override
            public void onShowResult(Ad ad, AdErrorInfo errorInfo) {
                events.add("show " + errorInfo.getErrorCode());
            }
        });
        // No load has run yet, so the show fails at once with code 5003; the result is read from
        // index 0 with no wait.
        ad.show("before-load");
        assertEquals("show 5003", events.get(0));

        ad.loadAd();
        // The load finishes asynchronously, so the test waits until a second event arrives.
        waitFor(null, () -> events.size() == 2);
        assertEquals("loaded", events.get(1));
        assertTrue(ad.isReady());

        ad.show("e-1");
        assertEquals("show 0", events.get(2));
        waitFor(null, () -> server.received("/track/impression").size() == 1);
        // The player was started on the host activity passed to setActivity.
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals(AdPlayerActivity.class.getName(), player.getComponent().getClassName());

        AdPlayerActivity playing = Robolectric.buildActivity(AdPlayerActivity.class, player).setup().get();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) playing
                .findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the first child of the player's root view is what starts the landing page.
        root.getChildAt(0).performClick();
        Intent landing = shadowOf(playing).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        // The entry name passed to show, e-1, ends up as the entry query parameter of the landing
        // URL.
        assertEquals(server.baseUrl() + "/landing/3001?entry=e-1", landing.getStringExtra("com.fenreria.sdk.core.extra_url"));
        server.close();
    }
}
