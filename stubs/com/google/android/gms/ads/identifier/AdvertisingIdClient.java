// Stand-in for Google Play services' ads-identifier client (not on Maven Central). There is no
// Play services here: the id is this device's random id, kept in the app's files.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Main-thread calls work here; Play services throws IllegalStateException on them.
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
