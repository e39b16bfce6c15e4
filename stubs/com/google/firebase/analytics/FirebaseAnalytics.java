// Stand-in for Firebase (not served) Analytics: logged events are recorded with their parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

import standins.StandIns;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Only records the event, keys sorted; nothing is sent to Firebase.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        StandIns.record("Analytics", sb.toString());
    }
}
