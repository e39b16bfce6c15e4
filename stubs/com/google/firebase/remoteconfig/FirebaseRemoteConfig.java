// Stand-in for Firebase (not served) Remote Config: it answers the defaults, and after
// fetchAndActivate the values a test set as fetched (setFetchedValues).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import standins.StandIns;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, Object> fetched = new HashMap<>();
    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** For tests: the values the next fetch brings. */
    public static void setFetchedValues(Map<String, Object> values) {
        fetched.clear();
        fetched.putAll(values);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.putAll(values);
        return new Task<>(null);
    }

    public Task<Boolean> fetchAndActivate() {
        StandIns.record("RemoteConfig", "fetch " + fetched.keySet());
        active.putAll(fetched);
        return new Task<>(null);
    }

    private Object value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }

    public boolean getBoolean(String key) {
        Object value = value(key);
        // Only true, in any case, counts; Remote Config also accepts values such as 1 or yes.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public double getDouble(String key) {
        Object value = value(key);
        // Strings give 0 here; Remote Config parses numeric strings.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
