/*
 * Decides whether an activity's display shows an on-screen navigation bar by comparing the
 * display's full height with the height left to apps, after first checking two
 * manufacturer-specific system settings.
 */
package com.fenreria.sdk;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

public abstract class NavBarUtils {

  public static boolean hasNavigationBar(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    Point realSize = new Point();
    display.getSize(size);
    display.getRealSize(realSize);

    // Only heights are compared, so a bar that takes height changes the result and one that takes
    // width does not.
    return realSize.y != size.y;
  }

  public static boolean hasNavigationBarForVendor(Activity activity) {
    String manufacturer = Build.MANUFACTURER;
    if (manufacturer == null) manufacturer = "";
    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
      // A nonzero value of this global setting returns false at once, and a nonzero value of the
      // secure setting below returns true. Any other case falls through to the size comparison.
      if (Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
        return false;
      }
    }
    if ("vivo".equalsIgnoreCase(manufacturer)) {
      if (Settings.Secure.getInt(activity.getContentResolver(), "navigation_gesture_on", 0) != 0) {
        return true;
      }
    }
    return hasNavigationBar(activity);
  }
}
