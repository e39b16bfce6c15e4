// Stand-in for SafeDK's logger (not served): the one call the code makes, written to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
