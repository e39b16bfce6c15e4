/*
 * Supplies a browser user agent string, cached in memory and in a file under the app's files
 * directory. The first getUserAgent call returns whatever the file held, possibly null. It also
 * starts one background thread that queries WebView's default agent and overwrites both copies, so
 * later calls see the fresh value.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.File;
import java.io.IOException;

abstract class UserAgentProvider {

    /**
     * Volatile because the background thread writes it outside the class lock.
     */
    private static volatile String userAgent = null;

    private static boolean initialized = false;

    static String getCachedUserAgent() {
        return userAgent;
    }

    static String getDefaultUserAgent(Context context) {
        return queryWebViewUserAgent(context);
    }

    public synchronized static String getUserAgent(Context context) {
        long start = System.currentTimeMillis();

        if(TextUtils.isEmpty(userAgent)) {
            userAgent = loadUserAgent(context);
        }

        // Guarded by the synchronized method, so at most one refresh thread starts per process.
        if(! initialized) {
            initialized = true;

            new Thread() {
                public void run() {
                    userAgent = getDefaultUserAgent(context);
                    saveUserAgent(context, getCachedUserAgent());

                    getCachedUserAgent();
                }
            }.start();
        }

        long end = System.currentTimeMillis();
        return userAgent;
    }


    private static boolean saveUserAgent(Context context, String userAgent) {
        File file = new File(context.getFilesDir(), "fenreria.useragent");

        if(! file.exists()) {
            try {
                if(! file.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileIo.writeString(file, userAgent, "utf-8");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A missing or unreadable file yields null, so a first call with no saved file returns null.
     */
    private static String loadUserAgent(Context context) {
        File file = new File(context.getFilesDir(), "fenreria.useragent");
        if (file.exists()) {
            try {
                return FileIo.readString(file, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Any exception from WebSettings falls back to the http.agent system property.
     */
    private static String queryWebViewUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        }
        catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }


}
