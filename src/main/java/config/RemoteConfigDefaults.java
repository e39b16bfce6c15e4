/*
 * Static map from remote config keys to the values used until fetched values arrive, filled once
 * when the class loads.
 */
package config;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app defaults of the remote config, the values Firebase's fields start with.
 */
public abstract class RemoteConfigDefaults {
    /**
     * Public and mutable, so a put anywhere changes the defaults for every reader.
     */
    public static final Map<String, Object> defaults = new HashMap<>();

    static {
        defaults.put("use_new_sound", true);
        // Numbers are stored as doubles, so a reader gets 30.0, not the integer 30.
        defaults.put("ads_interval", 30.0);
        defaults.put("resume_ads", true);
        defaults.put("show_open_ads", false);
        defaults.put("show_open_ads_first_open", false);
        defaults.put("show_continue_repeat", false);
        defaults.put("show_ads_break", false);
        defaults.put("time_ads_break", 60.0);
        defaults.put("popup_continue_version", 1.0);
        defaults.put("num_row_break_continue", 3.0);
    }
}
