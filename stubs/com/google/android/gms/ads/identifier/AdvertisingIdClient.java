// Stand-in for Google Play services' ads-identifier client (not on Maven Central). There is no
// Play services here: the id is this device's random id, kept in the app's files, unless a test
// sets one or makes the lookup fail.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class AdvertisingIdClient {
    private static String testId;
    private static boolean unavailable;

    /** For tests: the id to report, or null for the stored one. */
    public static void setTestId(String id) {
        testId = id;
    }

    /** For tests: whether the lookup throws, as it does without Play services. */
    public static void setUnavailable(boolean value) {
        unavailable = value;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (unavailable) {
            throw new IOException("Google Play services not available");
        }
        if (testId != null) {
            return new Info(testId);
        }
        File file = new File(context.getFilesDir(), "gms_ad_id");
        if (!file.exists()) {
            Files.write(file.toPath(), UUID.randomUUID().toString().getBytes("UTF-8"));
        }
        return new Info(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
