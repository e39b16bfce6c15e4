package com.fenreria.sdk;

import android.content.Intent;

/**
 * Activity results for views that start activities through their host, such as AdWebView's file
 * chooser.
 */
public abstract class ActivityResults {
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Implemented by a host activity: starts an activity and hands its result to the listener. */
    public interface ActivityLauncher {
        /**
         * The host must route the result for this requestCode to the given listener.
         */
        void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener);
    }
}
