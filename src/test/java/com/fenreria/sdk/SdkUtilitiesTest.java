/*
 * Drives the SDK's small helpers through Robolectric's application and shadows and checks each
 * result. Tests fake the device by writing Settings values and overwriting Build.MANUFACTURER by
 * reflection. They imitate a new process by nulling a static cache field. Activity lifecycle is
 * driven with ActivityController to check foreground and background transitions.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import fenreria.LifecycleListener;
import fenreria.LifecycleTracker;
import fenreria.UidStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileIoWritesAppendsAndMeasures() throws Exception {
        File dir = new File(app.getFilesDir(), "io");
        File file = new File(dir, "a.txt");
        // "héllo" takes more than five bytes in UTF-8, so the round trip checks that the charset
        // argument is used.
        FileIo.writeString(file, "héllo", "utf-8");
        // The four-argument form with true appends rather than replaces.
        FileIo.writeString(file, " wörld", "utf-8", true);
        assertEquals("héllo wörld", FileIo.readString(file, "utf-8"));
        FileIo.writeBytes(new File(dir, "b.bin"), new byte[100]);
        // sizeOf on a directory must sum its files: a.txt plus the 100-byte b.bin.
        assertEquals(file.length() + 100, FileIo.sizeOf(dir));
        // Writing é as ISO-8859-1 with append false replaces the file with a single byte.
        FileIo.writeString(file, "é", "ISO-8859-1", false);
        assertEquals(1, file.length());
    }

    @Test
    public void formatSizeSteps() {
        // 1023 stays in bytes; 1536 is 1.5 KB and 2·1024·1024 is 2.0 MB. The expected strings come
        // from String.format, so the decimal separator follows the default locale.
        assertEquals("1023 B", FileSizeFormat.formatSize(1023));
        assertEquals(String.format("%.1f KB", 1.5), FileSizeFormat.formatSize(1536));
        assertEquals(String.format("%.1f MB", 2.0), FileSizeFormat.formatSize(2L * 1024 * 1024));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_WIFI, NetworkUtils.getNetworkType(app));
        assertTrue(NetworkUtils.isNetworkConnected(app));
        // A mobile network that is still connecting counts as available but not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        assertFalse(NetworkUtils.isNetworkConnected(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the type is -1.
        assertEquals(-1, NetworkUtils.getNetworkType(app));
    }

    @Test
    public void userAgentIsSavedAndReadBackOnTheNextStart() throws Exception {
        File file = new File(app.getFilesDir(), "fenreria.useragent");
        UserAgentProvider.getUserAgent(app);
        // The first call writes the file after it returns, so wait up to about two seconds (100 ×
        // 20 ms).
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(20);
        }
        String saved = FileIo.readString(file, "utf-8");
        // Replaces the saved value so the next read can only have come from the file.
        FileIo.writeString(file, "Saved-Agent/1.0", "utf-8");
        // a new process starts with nothing in memory
        ReflectionHelpers.setStaticField(UserAgentProvider.class, "userAgent", null);
        assertEquals("Saved-Agent/1.0", UserAgentProvider.getUserAgent(app));
        // What was saved on the first start must equal the default user agent.
        assertEquals(UserAgentProvider.getDefaultUserAgent(app), saved);
    }

    @Test
    public void navigationBarVendorSettingsDecideFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Size-based answer, which the vivo branch must return while its gesture setting is unset.
        boolean bySize = NavBarUtils.hasNavigationBar(activity);
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // On Xiaomi, Global force_fsg_nav_bar set to 1 must mean no navigation bar.
        Settings.Global.putInt(app.getContentResolver(), "force_fsg_nav_bar", 1);
        assertFalse(NavBarUtils.hasNavigationBarForVendor(activity));
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        assertEquals(bySize, NavBarUtils.hasNavigationBarForVendor(activity));
        // Secure navigation_gesture_on set to 1 makes the vivo check return true.
        Settings.Secure.putInt(app.getContentResolver(), "navigation_gesture_on", 1);
        assertTrue(NavBarUtils.hasNavigationBarForVendor(activity));
        // Restores the real manufacturer for later tests.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * Plain class with package-private fields for the JSON round trip.
     */
    public static class Payload {
        String name;
        int count;
    }

    @Test
    public void serializeObjectRoundTripAndMalformedFile() {
        Payload p = new Payload();
        p.name = "x";
        p.count = 3;
        SerializeObject.writeObject(app, "payload.json", p);
        Payload back = (Payload) SerializeObject.readObject(app, "payload.json", Payload.class);
        assertEquals("x", back.name);
        assertEquals(3, back.count);
        // Malformed text must read back as null, the same as a file that does not exist.
        SerializeObject.writeFile(app, "{not json", "payload.json");
        assertNull(SerializeObject.readObject(app, "payload.json", Payload.class));
        assertNull(SerializeObject.readObject(app, "missing.json", Payload.class));
    }

    @Test
    public void uidIsKeptAcrossCalls() {
        SharedPrefs.putString(app, "uid", "u-1");
        assertEquals("u-1", UidStore.getUid(app));
        // The first uid read is kept, so changing the preference afterwards does not change what
        // getUid returns.
        SharedPrefs.putString(app, "uid", "u-2");
        assertEquals("u-1", UidStore.getUid(app));
    }

    @Test
    public void lifecycleTrackerSwitchesOnFirstStartAndLastStop() {
        LifecycleTracker tracker = new LifecycleTracker(app);
        app.registerActivityLifecycleCallbacks(tracker);
        List<String> events = new ArrayList<>();
        tracker.addListener(new LifecycleListener() {
            @Override
            public void onForeground() {
                events.add("fg");
            }

            @Override
            public void onBackground() {
                events.add("bg");
            }
        });
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(a.get(), tracker.getCurrentActivity());
        // a is paused before b starts and stopped only after b is up, so the started count never
        // reaches zero and only one "fg" fires.
        a.pause();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        a.stop();
        assertEquals(b.get(), tracker.getCurrentActivity());
        assertTrue(tracker.hasStartedActivities());
        // With b stopped too, no activity is started, so "bg" fires and the current activity is
        // cleared; restarting a then fires "fg" again.
        b.pause().stop();
        assertNull(tracker.getCurrentActivity());
        a.start();
        assertEquals(List.of("fg", "bg", "fg"), events);
        app.unregisterActivityLifecycleCallbacks(tracker);
    }
}
