/*
 * Checks that analytics events saved through StatsManager end up as upload files in the app's
 * Stats folder and are sent to /stats/upload when the activity goes to the background. A file is
 * deleted only after a successful reply. After a 500 reply the file stays, and two startUpload
 * calls made back to back then send it once.
 */
package fenreria;

import static fenreria.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import adserver.AdServer;

import android.app.Activity;

import com.fenreria.sdk.AnalyticsEvent;
import com.fenreria.sdk.RewardVideoLoadEvent;
import com.fenreria.sdk.StatsManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest {
    /**
     * Counts the files in the Stats folder whose names start with "upload". A missing folder
     * counts as zero.
     */
    private static int uploadFiles() {
        String[] names = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Stats").list();
        int count = 0;
        for (String name : names != null ? names : new String[0]) {
            count += name.startsWith("upload") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void savedEventsAreUploadedInTheBackgroundAndDeletedOnlyOnSuccess() throws Exception {
        AdServer server = SdkTestSupport.startSdk();
        StatsManager.saveEventsInBackground(new AnalyticsEvent[] {
                new RewardVideoLoadEvent("1001", new RewardVideoLoadEvent.Result(true, 0, null, 1500))});
        // Pausing and stopping the activity puts the app in the background, which the test relies
        // on to start the upload.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        // Both must hold: the request has arrived and its file is gone, which shows the file is
        // deleted after success.
        waitFor(null, () -> server.received("/stats/upload").size() == 1 && uploadFiles() == 0);
        JsonObject payload = JsonParser.parseString(server.received("/stats/upload").get(0).body).getAsJsonObject();
        JsonObject item = payload.getAsJsonObject("productItemsMap").getAsJsonArray("adflysdk_rewarded_video")
                .get(0).getAsJsonObject();
        assertEquals("rewardVideoLoad", item.get("event").getAsString());
        assertFalse(item.has("module"));
        JsonObject data = JsonParser.parseString(item.get("data").getAsString()).getAsJsonObject();
        assertEquals("1001", data.get("wid").getAsString());
        // The 1500 passed in comes out as 1.5, so the payload holds the duration divided by 1000.
        assertEquals(1.5, data.getAsJsonObject("result").get("duration").getAsDouble(), 0.001);
        assertEquals(6, payload.get("noce").getAsString().length());

        // The next upload gets 500, so its file must stay.
        server.failNext(1, 500);
        StatsManager.saveEventsInBackground(new AnalyticsEvent[] {
                new RewardVideoLoadEvent("1001", new RewardVideoLoadEvent.Result(false, 5003, "no fill", 200))});
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        waitFor(null, () -> server.received("/stats/upload").size() == 2);
        waitFor(null, () -> uploadFiles() == 1);

        // two uploads started together send the stored batch once
        StatsManager.startUpload();
        StatsManager.startUpload();
        waitFor(null, () -> uploadFiles() == 0);
        // The pause gives any second upload time to reach the server before the count is checked.
        // Three means the two earlier uploads plus one.
        Thread.sleep(300);
        assertEquals(3, server.received("/stats/upload").size());
        server.close();
    }
}
