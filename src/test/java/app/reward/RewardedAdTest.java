/*
 * Runs a rewarded slot end to end against a local ad server, with RxJava computation timers on a
 * test scheduler. A show before init fails, and a load started before init completes after it. The
 * show posts an impression, reaches the uploaded stats, and the player plays the downloaded file
 * and broadcasts completion. It ends with a unit that gets error 5003 and a reload that gets 5001
 * after two minutes of virtual time. All listeners append to one events list, so indices count
 * across both slots.
 */
package app.reward;

import static fenreria.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fenreria.sdk.StatsManager;
import com.fenreria.sdk.core.activity.AdPlayerActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fenreria.AdErrorInfo;
import fenreria.AdRequestInfo;
import fenreria.FenreriaSdk;
import fenreria.SdkTestSupport;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import videoad.VideoAdBroadcasts;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Removes the scheduler hook so the test scheduler doesn't leak into other tests.
        RxJavaPlugins.reset();
    }

    private AdListener listener() {
        return new AdListener() {
            @Override
            public void onAdClicked(fenreria.AdUnit adUnit) {
                events.add("clicked " + adUnit.getUnitId());
            }

            @Override
            public void onAdFailed(fenreria.AdUnit adUnit, AdErrorInfo error) {
                events.add("failed " + adUnit.getUnitId() + " " + error.getErrorCode());
            }

            @Override
            public void onAdLoaded(fenreria.AdUnit adUnit, AdErrorInfo error) {
                events.add("loaded " + adUnit.getUnitId() + (error != null ? " " + error.getErrorCode() : ""));
            }
        };
    }

    @Test
    public void loadWaitsForInitThenShowsInThePlayer() throws Exception {
        TestScheduler timers = new TestScheduler();
        // From here computation timers fire only when this scheduler is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        AdServer server = SdkTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        AdSlot.setActivity(host.get());
        AdSlot slot = AdSlot.getInstance("1001");
        slot.setListener(listener());

        // Nothing is initialized or loaded yet, so the show fails at once with 5010.
        slot.show("entry-7");
        assertEquals("failed 1001 5010", events.get(0));

        // The load is requested before the SDK is initialized; the test then runs init and waits
        // for the result.
        slot.loadAd();
        FenreriaSdk.init(app, new AdRequestInfo.Builder().setPlacementId("app-key").setRequestId("secret").build(), () -> { });
        waitFor(timers, () -> events.size() == 2);
        assertEquals("loaded 1001", events.get(1));
        assertTrue(slot.isReady());
        // The regex keeps only the digits after "wid": in the request body, and they must equal
        // the unit id.
        assertEquals("1001", server.received("/advert/rewarded_video").get(0).body.replaceAll(".*\"wid\":(\\d+).*", "$1"));

        slot.show("entry-7");
        waitFor(timers, () -> server.received("/track/impression").size() == 1);
        assertEquals("/track/impression", server.received("/track/impression").get(0).path);
        // the show reaches the stats as a success once they are sent in the background
        StatsManager.cleanUp();
        StatsManager.startUpload();
        // Each upload body lists events per product. An event's data is JSON stored as a string,
        // so it is parsed a second time to reach result.success.
        waitFor(timers, () -> server.received("/stats/upload").stream().anyMatch(upload -> {
            for (JsonElement item : JsonParser.parseString(upload.body).getAsJsonObject()
                    .getAsJsonObject("productItemsMap").getAsJsonArray("adflysdk_rewarded_video")) {
                JsonObject event = item.getAsJsonObject();
                if ("rewardVideoShow".equals(event.get("event").getAsString()) && JsonParser.parseString(
                        event.get("data").getAsString()).getAsJsonObject().getAsJsonObject("result").get("success").getAsBoolean()) {
                    return true;
                }
            }
            return false;
        }));
        Intent player = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(AdPlayerActivity.class.getName(), player.getComponent().getClassName());
        // After the show the slot no longer reports ready.
        assertFalse(slot.isReady());

        ActivityController<AdPlayerActivity> playing = Robolectric.buildActivity(AdPlayerActivity.class, player).setup();
        VideoView video = findVideo(playing.get());
        String path = shadowOf(video).getVideoPath();
        // The player plays the file the load downloaded, which is 4096 bytes long.
        assertTrue(new File(path).length() == 4096);
        // Completing the video makes the show-completed action the app's latest broadcast.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("com.fenreria.sdk.core.action_videoad_show_completed",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        playing.pause().stop().destroy();
        // Tearing the player down leaves isClosing false.
        assertFalse(VideoAdBroadcasts.isClosing());

        AdSlot noFill = AdSlot.getInstance("9999");
        noFill.setListener(listener());
        noFill.loadAd();
        waitFor(timers, () -> events.size() == 3);
        // Unit 9999 reports loaded with error 5003 rather than a failure event.
        assertEquals("loaded 9999 5003", events.get(2));

        slot.loadAd();
        // No wait is needed: the 5001 result is delivered while the virtual clock is advanced by
        // 120 s.
        timers.advanceTimeBy(120, TimeUnit.SECONDS);
        assertEquals("loaded 1001 5001", events.get(3));
        server.close();
    }

    /**
     * The VideoView is the first child of the player's content root.
     */
    private static VideoView findVideo(Activity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (VideoView) root.getChildAt(0);
    }
}
