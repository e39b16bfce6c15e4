// Stand-in for Firebase (not served): the app.
package com.google.firebase;

import android.content.Context;

import standins.StandIns;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        StandIns.record("Firebase", "initialize");
        // A new instance each call; Firebase returns the existing default app.
        return new FirebaseApp();
    }
}
