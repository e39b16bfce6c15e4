/*
 * Keeps the user id in memory and in shared preferences under the key "uid". getUid reads
 * preferences only while the memory cache is empty, and saveUid updates both the cache and
 * preferences.
 */
package fenreria;

import android.content.Context;
import android.text.TextUtils;

import com.fenreria.sdk.SharedPrefs;

public abstract class UidStore {
    private static String cachedUid = "";

    public static synchronized String getUid(Context context) {
        if (TextUtils.isEmpty(cachedUid)) {
            cachedUid = SharedPrefs.getString(context, "uid", "");
        }

        return cachedUid;
    }

    static synchronized void saveUid(Context context, String uid) {
        cachedUid = uid;
        SharedPrefs.putString(context, "uid", uid);
    }
}
