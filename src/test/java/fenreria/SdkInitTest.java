/*
 * Drives SDK start-up against the local HTTPS server while Rx computation timers run on a
 * TestScheduler, so the test can step through the retry delays after failed init requests second
 * by second. It fails the first two init requests with 503. It then checks the form that was sent,
 * the gaps between retries, readiness after the third request, callbacks running in the order they
 * were registered, and the stats records kept under the app's Stats folder. tearDown removes the
 * scheduler hook and closes the server that the test started.
 */
package fenreria;

import static fenreria.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import android.app.Application;

import com.fenreria.sdk.FileIo;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private AdServer server;

    @After
    public void tearDown() {
        // Removes the computation scheduler handler so that later tests in the same JVM get real
        // Rx timers again.
        RxJavaPlugins.reset();
        server.close();
    }

    /**
     * Joins every file in the app's Stats folder, read as UTF-8. A missing folder gives an empty
     * string. A read error stops the loop and returns what was gathered so far, which callers poll
     * again.
     */
    private String statsStore(Application app) {
        StringBuilder sb = new StringBuilder();
        File[] files = new File(app.getFilesDir(), "Stats").listFiles();
        try {
            for (File f : files != null ? files : new File[0]) {
                sb.append(FileIo.readString(f, "utf-8"));
            }
        } catch (Exception e) {
            // a file still being written is read again on the next poll
        }
        return sb.toString();
    }

    @Test
    public void initRetriesWithSquaredBackoffThenBecomesReadyAndRunsCallbacksInOrder() throws Exception {
        TestScheduler timers = new TestScheduler();
        // Every Rx computation timer now uses this scheduler, so delays pass only through
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        server = SdkTestSupport.startServer();
        // The next two requests the server receives get 503. The test expects these to be the
        // first init and its first retry.
        server.failNext(2, 503);
        Application app = RuntimeEnvironment.getApplication();
        AdRequestInfo info = new AdRequestInfo.Builder().setPlacementId("app-key").setRequestId("app-secret").build();
        List<String> calls = new ArrayList<>();

        FenreriaSdk.init(app, info, () -> calls.add("init"));
        // A second init call is expected to send no new request and to queue its callback after
        // the first one.
        FenreriaSdk.init(app, info, () -> calls.add("second init"));
        FenreriaSdk.getInstance().addInitCallback(() -> calls.add("added"));

        waitFor(timers, () -> server.received("/api/ig/sdk/init").size() == 1);
        waitFor(timers, () -> statsStore(app).contains("sdkInitialization"));
        Map<String, String> form = server.received("/api/ig/sdk/init").get(0).form;
        assertEquals("app-key", form.get("appKey"));
        assertEquals(form.get("deviceId"), form.get("advertiserId"));
        assertFalse(form.containsKey("appSecret"));

        // first failure: retry after 1² x 10 s; second: after 2² x 10 s
        timers.advanceTimeBy(9, TimeUnit.SECONDS);
        // With an always-true condition, waitFor skips its loop and only idles the main looper
        // once. advanceTimeBy has already run the timer actions that were due.
        waitFor(timers, () -> true);
        assertEquals(1, server.received("/api/ig/sdk/init").size());
        timers.advanceTimeBy(1, TimeUnit.SECONDS);
        waitFor(timers, () -> server.received("/api/ig/sdk/init").size() == 2);
        // the second failure is stored after its retry is scheduled
        waitFor(timers, () -> statsStore(app).split("sdkInitialization", -1).length == 3);
        // The second retry was scheduled at 10 s and is due 40 s later, at 50 s. Advancing to 49 s
        // stops 1 s short, so the count stays at 2 and the SDK is not ready.
        timers.advanceTimeBy(39, TimeUnit.SECONDS);
        waitFor(timers, () -> true);
        assertEquals(2, server.received("/api/ig/sdk/init").size());
        assertFalse(FenreriaSdk.isSdkReady());
        // At 50 s the third request goes out. The server's failure count is used up, so this one
        // succeeds.
        timers.advanceTimeBy(1, TimeUnit.SECONDS);

        waitFor(timers, FenreriaSdk::isSdkReady);
        waitFor(timers, () -> calls.size() == 3);
        assertEquals(List.of("init", "second init", "added"), calls);
        // US comes from country_code in the init reply.
        assertEquals("US", FenreriaConfig.getInstance().countryCode);

        FenreriaSdk.getInstance().addInitCallback(() -> calls.add("after ready"));
        // A callback added once the SDK is ready is expected to run at once, before
        // addInitCallback returns.
        assertEquals("after ready", calls.get(3));
        // a ready SDK sends no more init requests on the way back to the foreground
        FenreriaSdk.getInstance().refreshAds();
        timers.advanceTimeBy(100, TimeUnit.SECONDS);
        waitFor(timers, () -> true);
        assertEquals(3, server.received("/api/ig/sdk/init").size());
        // The literal matches "success\":false, which is how the quote looks when a record's data
        // is itself stored as an escaped JSON string.
        assertTrue(statsStore(app).contains("\"success\\\":false"));
    }
}
