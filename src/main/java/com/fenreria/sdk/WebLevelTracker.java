package com.fenreria.sdk;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Singleton holding permission bit masks per URL level key, from a local table and a remote table.
 */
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
     * Returns the OR of the local and remote masks for the first level key whose combined mask is
     * above zero. For example, local 1 and remote 2 give 3. Malformed URLs or no matching key give
     * 0.
     */
    public long getWebLevel(String str) {
        String[] strArr = null;
        try {
            strArr = UrlUtils.toLevelKeys(new URL(str));

            for (String k : strArr) {
                long longValue = localLevels.containsKey(k) ? ((Long) localLevels.get(k)).longValue() : 0L;
                long longValue2 = longValue | (remoteLevels.containsKey(k) ? ((Long) remoteLevels.get(k)).longValue() : 0L);
                if (longValue2 > 0) {
                    return longValue2;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Arrays.toString(strArr);
        return 0L;
    }

    public boolean hasVisitPermission(String str, long j) {
        long webLevel = getInstance().getWebLevel(str);
        boolean hasMask = BitMasks.hasMask(webLevel, j);
        String.format(Locale.ENGLISH, "hasVisitPermission, url: %s, permission: %d, webLevel: %d, result: %s", str, Long.valueOf(j), Long.valueOf(webLevel), Boolean.valueOf(hasMask));
        return hasMask;
    }

    public void putLevel(String str, long j) {
        remoteLevels.put(str, j);
        Objects.toString(remoteLevels);
    }

    /**
     * Merges j into the mask already in effect for the URL and stores it in remoteLevels under the
     * URL's level key.
     */
    public void addPermission(String str, long j) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        long webLevel = j | getWebLevel(str);
        String j2 = UrlUtils.toLevelKey(str);
        if (j2 == null) {
            return;
        }
        putLevel(j2, webLevel);
    }

    /**
     * Only URLs starting with "xblocal" are restricted. They pass when BitMasks.isLowByteFull(j)
     * holds or the bit with value 2 is set.
     */
    public boolean checkPermission(long j, String str) {
        if (!str.startsWith("xblocal")) {
            return true;
        }
        if (BitMasks.isLowByteFull(j)) {
            return true;
        }
        if (BitMasks.hasMask(j, 2L)) {
            return true;
        }
        BitMasks.hasMask(j, 1L);
        return false;
    }
}
