/*
 * Static getters and setters for int and String values in one app-private SharedPreferences file,
 * which getPrefs opens on every call.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefs {
  public static int getInt(Context context, String key, int defaultValue) {
    return getPrefs(context).getInt(key, defaultValue);
  }

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("com.fenreria.sdk_preferences", 0);
  }

  public static String getString(Context context, String key, String defaultValue) {
    return getPrefs(context).getString(key, defaultValue);
  }

  public static void putInt(Context context, String key, int value) {
    // apply() updates memory at once and writes to disk in the background without reporting
    // failure.
    getPrefs(context).edit().putInt(key, value).apply();
  }

  public static void putString(Context context, String key, String value) {
    getPrefs(context).edit().putString(key, value).apply();
  }
}
