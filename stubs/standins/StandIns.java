// Shared by the stand-ins of the game's outside SDKs (Cocos2d-x, AppLovin MAX, Bigo Ads, AppsFlyer,
// Google Mobile Ads, Firebase): each records the calls it gets here (and logs them), and a test's
// own call can make the next ad load fail or set the revenue an ad reports.
package standins;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandIns {
    private static final List<String> calls = new ArrayList<>();
    private static final Map<String, Integer> failures = new HashMap<>();
    private static double revenue = 0.004;

    /** Records "who: what" and logs it under the tag "StandIn". */
    public static synchronized void record(String who, String what) {
        calls.add(who + ": " + what);
        Log.i("StandIn", who + ": " + what);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The recorded calls of one stand-in, without its name. */
    public static synchronized List<String> calls(String who) {
        List<String> list = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(who + ": ")) {
                list.add(call.substring(who.length() + 2));
            }
        }
        return list;
    }

    /** For tests: the next load of this ad unit fails with this error code. */
    public static synchronized void failNextLoad(String adUnit, int code) {
        failures.put(adUnit, code);
    }

    /** The error code the next load of this ad unit must report, or null for success. */
    public static synchronized Integer takeFailure(String adUnit) {
        return failures.remove(adUnit);
    }

    /** For tests: the revenue in USD each shown ad reports. */
    public static synchronized void setRevenue(double usd) {
        revenue = usd;
    }

    public static synchronized double revenue() {
        return revenue;
    }

    /** SDK callbacks arrive on the main looper. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
