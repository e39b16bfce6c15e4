/*
 * Tracks permission bit masks per URL and tests them. Masks are stored under level keys produced
 * by UrlUtils, in localLevels and in remoteLevels, the latter written by putLevel and
 * addPermission. getWebLevel computes a URL's mask, which hasVisitPermission tests with
 * BitMasks.hasMask and addPermission extends.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class WebLevelTracker {
    private static WebLevelTracker instance;

    private final Map remoteLevels = new HashMap();

    private final Hashtable localLevels = new Hashtable();

    private WebLevelTracker() {
    }

    public static WebLevelTracker getInstance() {
        if (instance == null) {
            instance = new WebLevelTracker();
        }
        return instance;
    }

    /**
     * Walks the level keys in order, ORing the local and remote mask of each, and returns the
     * first positive result; keys [a, b] with nothing under a and remote 4 under b give 4. A
     * malformed URL gives 0.
     */
    public long getWebLevel(String url) {
        try {
            String[] levelKeys = UrlUtils.toLevelKeys(new URL(url));

            for (String k : levelKeys) {
                long localLevel = localLevels.containsKey(k) ? ((Long) localLevels.get(k)).longValue() : 0L;
                long level = localLevel | (remoteLevels.containsKey(k) ? ((Long) remoteLevels.get(k)).longValue() : 0L);
                if (level > 0) {
                    return level;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public boolean hasVisitPermission(String url, long permission) {
        long webLevel = getInstance().getWebLevel(url);
        return BitMasks.hasMask(webLevel, permission);
    }

    public void putLevel(String levelKey, long level) {
        remoteLevels.put(levelKey, level);
    }

    /**
     * Merges permission into the mask already in effect for the URL and stores it in remoteLevels
     * under the URL's level key.
     */
    public void addPermission(String url, long permission) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An effective mask of 1 plus permission 4 stores 5.
        long webLevel = permission | getWebLevel(url);
        String levelKey = UrlUtils.toLevelKey(url);
        if (levelKey == null) {
            return;
        }
        putLevel(levelKey, webLevel);
    }

    /**
     * Only URLs starting with "xblocal" are restricted. They pass when BitMasks.isLowByteFull(level)
     * holds or the bit with value 2 is set.
     */
    public boolean checkPermission(long level, String url) {
        if (!url.startsWith("xblocal")) {
            return true;
        }
        if (BitMasks.isLowByteFull(level)) {
            return true;
        }
        return BitMasks.hasMask(level, 2L);
    }
}
