package fenreria;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the ad server stand-in, trusts its certificate and points the SDK's hosts at it; runs the
 * main looper and the Rx timers until a condition holds.
 */
public final class SdkTestSupport {
    /**
     * Must run before init so the SDK's first request already reaches this server.
     */
    public static AdServer startServer() throws Exception {
        AdServer server = new AdServer("stubs/adserver/inventory.json");
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        Map<String, String> hosts = new HashMap<>();
        hosts.put("api.vendor.example", server.host());
        hosts.put("apia.fenreria.global", server.host());
        HostResolverProvider.getInstance().setHostMap(hosts);
        return server;
    }

    /**
     * Starts the server and inits the SDK against it, returning once the SDK is ready.
     */
    public static AdServer startSdk() throws Exception {
        AdServer server = startServer();
        AdRequestInfo info = new AdRequestInfo.Builder().setPlacementId("app-key").setRequestId("app-secret").build();
        FenreriaSdk.init(RuntimeEnvironment.getApplication(), info, () -> { });
        // No TestScheduler is passed: real Rx timers run, and only the main looper is pumped.
        waitFor(null, FenreriaSdk::isSdkReady);
        return server;
    }

    /**
     * Up to 1000 rounds of looper idle, due timers and a 10 ms sleep; throws AssertionError if the
     * condition is still false after about 10 s.
     */
    public static void waitFor(TestScheduler timers, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (timers != null) {
                timers.triggerActions();
            }
            Thread.sleep(10);
        }
        // A final idle and recheck, so work posted during the last sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in 10 s");
        }
    }
}
