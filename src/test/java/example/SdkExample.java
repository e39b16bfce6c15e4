/*
 * Drives the SDK through init, then a rewarded load and show and an interstitial load and show
 * against a local AdServer, printing each callback. HTTPS connections get the server's client
 * socket factory, and two API hostnames are mapped to the server's host, so SDK requests to them
 * reach it. runUntil alternates running the main looper with short sleeps, giving both posted
 * main-thread tasks and work on other threads a chance to finish. Each step waits for the
 * condition the next step needs: SDK ready, slot ready, then two impressions recorded.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.ads.AdRegistry;
import app.reward.AdSlot;

import fenreria.Ad;
import fenreria.AdErrorInfo;
import fenreria.AdRequestInfo;
import fenreria.AdUnit;
import fenreria.FenreriaSdk;
import fenreria.HostResolverProvider;

import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app uses it, against the ad server stand-in: init, then a rewarded ad and an
 * interstitial loaded and shown, each callback printed. Run: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Returns after at most 1000 rounds (about ten seconds plus idle time) even if done is still
     * false.
     */
    private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer("stubs/adserver/inventory.json");
        // Process-wide: HttpsURLConnection instances created after this call use the server's
        // factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        HostResolverProvider.getInstance().setHostMap(Map.of("api.vendor.example", server.host(),
                "apia.fenreria.global", server.host()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FenreriaSdk.init(RuntimeEnvironment.getApplication(),
                new AdRequestInfo.Builder().setPlacementId("app-key").setRequestId("app-secret").build(),
                () -> System.out.println("SDK initialized"));
        // Every later step needs the SDK initialised.
        runUntil(FenreriaSdk::isSdkReady);

        // The slot shows from this activity, so its shadow holds the started player intent.
        AdSlot.setActivity(activity);
        AdSlot rewarded = AdSlot.getInstance("1001");
        rewarded.setListener(new app.reward.AdListener() {
            @Override
            public void onAdClicked(AdUnit unit) {
                System.out.println("rewarded clicked: " + unit.getUnitId());
            }

            @Override
            public void onAdFailed(AdUnit unit, AdErrorInfo error) {
                System.out.println("rewarded failed: " + unit.getUnitId() + ", " + error);
            }

            @Override
            public void onAdLoaded(AdUnit unit, AdErrorInfo error) {
                System.out.println("rewarded loaded: " + unit.getUnitId() + (error != null ? ", " + error : ""));
            }
        });
        rewarded.loadAd();
        runUntil(rewarded::isReady);
        // show starts the player activity; its component name is printed next.
        rewarded.show("player-1");
        Intent player = shadowOf(activity).getNextStartedActivity();
        System.out.println("rewarded player started: " + player.getComponent().getShortClassName());

        AdRegistry.setActivity(activity);
        AdRegistry interstitial = AdRegistry.getInstance("3001");
        interstitial.setListener(new app.ads.AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                System.out.println("interstitial loaded");
            }

            @Override
            public void onLoadResult(Ad ad, AdErrorInfo error) {
                System.out.println("interstitial load failed: " + error);
            }

            @Override
            public void onShowResult(Ad ad, AdErrorInfo error) {
                System.out.println("interstitial show result: " + error);
            }
        });
        interstitial.loadAd();
        runUntil(interstitial::isReady);
        interstitial.show("player-2");
        player = shadowOf(activity).getNextStartedActivity();
        System.out.println("interstitial player started: " + player.getComponent().getShortClassName());
        // Each show must lead to an impression request; wait until the server has recorded two.
        runUntil(() -> server.received("/track/impression").size() == 2);
        System.out.println("impressions received by the server: " + server.received("/track/impression").size());
        server.close();
    }
}
