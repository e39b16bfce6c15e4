/*
 * Checks how TrackerManager handles tracking URLs. Each URL is requested by POST, and a URL that
 * already succeeded is not requested again. A failed URL is stored under
 * fenreria.report_failed_trackers and retried when an activity next comes to the foreground. A
 * listener records each success and failure in order, so the test can check the sequence ok,
 * failed, ok.
 */
package fenreria;

import static fenreria.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import adserver.AdServer;

import android.app.Activity;

import com.fenreria.sdk.SerializeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {
    /**
     * Reads the stored failed URLs as a String[]. If nothing is stored, it gives an empty list.
     */
    private static List<String> stored() {
        String[] urls = (String[]) SerializeObject.readObject(RuntimeEnvironment.getApplication(),
                "fenreria.report_failed_trackers", String[].class);
        return urls != null ? Arrays.asList(urls) : new ArrayList<>();
    }

    @Test
    public void sentOnceAndFailuresKeptUntilTheNextForeground() throws Exception {
        AdServer server = SdkTestSupport.startSdk();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        List<String> results = new ArrayList<>();
        TrackerManager trackers = TrackerManager.getInstance();
        trackers.addListener(new TrackerManager.TrackerListener() {
            @Override
            public void onTrackerSuccess(String url) {
                results.add("ok " + url);
            }

            @Override
            public void onTrackerFailed(String url) {
                results.add("failed " + url);
            }
        });

        String first = server.baseUrl() + "/track/first";
        trackers.trackUrls(new String[] {first});
        waitFor(null, () -> results.size() == 1);
        // Sending the same URL again after it succeeded adds no request, as the final count of 1
        // for /track/first shows.
        trackers.trackUrls(new String[] {first});
        assertEquals("ok " + first, results.get(0));
        assertEquals("POST", server.received("/track/first").get(0).method);

        String second = server.baseUrl() + "/track/second";
        // The next request, the first one to /track/second, gets 500.
        server.failNext(1, 500);
        trackers.trackUrls(new String[] {second});
        waitFor(null, () -> stored().contains(second));
        assertEquals("failed " + second, results.get(1));

        // Backgrounding this activity and creating a new one is the return to the foreground that
        // triggers the retry of stored URLs.
        activity.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        // Waits for the retry's success callback and for the stored list to be emptied after it.
        waitFor(null, () -> results.size() == 3 && stored().isEmpty());
        assertEquals("ok " + second, results.get(2));
        // Two requests: the one that failed and the retry.
        assertEquals(2, server.received("/track/second").size());
        assertEquals(1, server.received("/track/first").size());
        server.close();
    }
}
