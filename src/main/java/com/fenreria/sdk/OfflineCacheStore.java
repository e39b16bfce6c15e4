/*
 * Keeps fetched pages and resources as files in one cache directory, each named by
 * CacheUtils.toCacheKey from its URL, with a sibling file of that name plus "_headers" that holds
 * its response headers as a JSON object of string arrays. saveResource and saveHeaders write these
 * pairs, and readHeaders parses a header file back; isCacheExpired and getValidResourceFile use it
 * to judge freshness and completeness. The configs in OfflineConfigManager decide which files are
 * still wanted. trimCache deletes every unreferenced file, then, above 10 MiB, drops whole pages
 * through removePage, which deletes a page's files and then its config.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCacheStore {

    private final Context context;

    /**
     * Records which cached files are still referenced; removeUnusedFiles, trimCache and removePage
     * all read it.
     */
    private final OfflineConfigManager configStore;

    /**
     * Resolved once in the constructor and used for every read and write of resource and header
     * files.
     */
    private final String cacheDir;

    public OfflineCacheStore(Context context, OfflineConfigManager configStore) {
        this.context = context;
        this.configStore = configStore;
        this.cacheDir = CacheUtils.getCachePath(context);
    }

    /**
     * Takes the first value of a Cache-Control key, matched case-insensitively. The loop does not
     * stop at a match, so if the map holds two spellings, the one iterated last wins. Null headers
     * or a missing max-age give 0, which isCacheExpired treats as expired.
     */
    private static int getMaxAge(Map<String, List<String>> headers) {
        int maxAge = 0;
        if (headers == null) {
            return maxAge;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            if (values == null || values.size() == 0) {
                continue;
            }
            if (key.equalsIgnoreCase("Cache-Control")) {
                String value = values.get(0);
                maxAge = parseMaxAge(value);
            }
        }
        return maxAge;
    }

    /**
     * Uses the same key as saveResource, so the header file for the resource at path P is P +
     * "_headers", the name headerFileName builds.
     */
    private static File getHeaderFile(String cacheDir, String url) {
        String hash = CacheUtils.toCacheKey(url, true);
        String name = hash + "_headers";
        return new File(cacheDir, name);
    }

    /**
     * Returns the first value of the first key that matches case-insensitively, or null when
     * headers is null or no matching key has a value.
     */
    private static String getHeaderValue(Map<String, List<String>> headers, String key) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String name = entry.getKey();
            List<String> values = entry.getValue();
            if (values == null || values.size() == 0) {
                continue;
            }
            if (name.equalsIgnoreCase(key)) {
                return values.get(0);
            }
        }
        return null;
    }

    /**
     * Collects the paths every config references, each with its "_headers" sibling, and deletes
     * any other file in the cache root. Matching is by exact string against File.getAbsolutePath,
     * so a config path stored in any form other than the absolute one is not recognised, and its
     * file is deleted.
     */
    private synchronized void removeUnusedFiles() {
        Collection<CacheConfig> configs = configStore.getConfigs();
        Set<String> validFiles = new HashSet<>();

        for (CacheConfig config : configs) {
            if (config.getHtml() != null && config.getHtml().getPath() != null) {
                validFiles.add(config.getHtml().getPath());
                validFiles.add(headerFileName(config.getHtml().getPath()));
            }

            List<CacheConfig.CacheEntry> entries = config.getResources();
            if (entries != null) {
                for (CacheConfig.CacheEntry cacheEntry : entries) {
                    if (cacheEntry != null && cacheEntry.getPath() != null) {
                        validFiles.add(cacheEntry.getPath());
                        validFiles.add(headerFileName(cacheEntry.getPath()));
                    }
                }
            }
        }

        String rootDir = CacheUtils.getCachePath(context);
        if (rootDir == null) {
            return;
        }
        File dir = new File(rootDir);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = file.getAbsolutePath();
            // Files whose path ends in "_config" are kept even when no config lists them.
            if (!path.endsWith("_config") && !validFiles.contains(path)) {
                file.delete();
            }
        }
    }

    /**
     * Reads the epoch-second stamp that saveHeaders writes. An unparseable value is skipped and
     * the search goes on; 0 stands for no stamp.
     */
    private static int getResponseTime(Map<String, List<String>> headers) {
        if (headers == null) {
            return 0;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            if (values == null || values.size() == 0) {
                continue;
            }
            if (key.equalsIgnoreCase("Response-Time")) {
                try {
                    return Integer.parseInt(values.get(0));
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        return 0;
    }

    /**
     * Plain suffixing, so it works on a full path or a bare name alike; removePage applies it to a
     * path and then takes the file name.
     */
    public static String headerFileName(String fileName) {
        return fileName + "_headers";
    }

    /**
     * Directives are trimmed, so "public, max-age=60" gives 60. Values too large for int are
     * skipped.
     */
    private static int parseMaxAge(String cacheControl) {
        if (cacheControl == null) {
            return 0;
        }
        // The anchors require the whole trimmed directive to match, so "s-maxage=60" and
        // "max-age=60s" do not count, while lowercasing lets "MAX-AGE=60" through. The first
        // matching directive wins: "max-age=0, max-age=60" gives 0.
        String maxAgePattern = "^max-age=(\\d+)$";
        String[] directives = cacheControl.toLowerCase().split(",");
        Pattern p = Pattern.compile(maxAgePattern);
        for (String directive : directives) {
            Matcher m = p.matcher(directive.trim());
            if (m.find()) {
                String maxAge = m.group(1);
                try {
                    return Integer.parseInt(maxAge);
                } catch (Exception e) {
                    // Ignored.
                }
            }
        }
        return 0;
    }

    /**
     * Returns cacheDir plus separator plus key on success, or null when FileIo.writeBytes throws.
     */
    public String saveResource(String url, byte[] data) {
        String fileName = CacheUtils.toCacheKey(url, true);
        String filePath = cacheDir + File.separator + fileName;
        File file = new File(filePath);
        try {
            FileIo.writeBytes(file, data);
            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the header file is missing, unreadable or not a JSON object. Keys whose
     * value is not a JSON array are dropped, and elements are read through optString, so
     * non-string values come back in string form.
     */
    public Map<String, List<String>> readHeaders(String url) {
        File file = getHeaderFile(cacheDir, url);
        if (!file.exists()) {
            return null;
        }
        String content = null;
        try {
            content = FileIo.readString(file, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (content == null) {
            return null;
        }

        JSONObject root = null;
        try {
            root = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (root == null) {
            return null;
        }

        Map<String, List<String>> headers = new HashMap<>();
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = root.optJSONArray(key);
            if (array == null) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String element = array.optString(i);
                if (element != null) {
                    values.add(element);
                }
            }
            headers.put(key, values);
        }
        return headers;
    }

    /**
     * headers must not be null, and null keys are skipped. A nonzero Response-Time already on disk
     * is kept and replaces any in the new headers, so saving again does not restart the freshness
     * window. Saved at 1000 with max-age 60 and again at 1050, the entry still expires after 1060.
     */
    public void saveHeaders(String url, Map<String, List<String>> headers) {
        JSONObject root = new JSONObject();
        for (String key : headers.keySet()) {
            if (key == null) {
                continue;
            }
            List<String> value = headers.get(key);
            JSONArray array = new JSONArray(value);
            try {
                root.put(key, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, List<String>> existHeaders = readHeaders(url);
        int responseTime = getResponseTime(existHeaders);
        if (responseTime == 0) {
            long currentTime = System.currentTimeMillis() / 1000L;
            responseTime = (int) currentTime;
        }
        List<String> values = new ArrayList<>();
        values.add(String.valueOf(responseTime));
        JSONArray array = new JSONArray(values);
        try {
            root.put("Response-Time", array);
        } catch (JSONException e) {
            // Ignored.
        }

        // Keeps an earlier Content-Type when the new headers lack one, in either spelling.
        if (existHeaders != null) {
            for (Map.Entry<String, List<String>> entry : existHeaders.entrySet()) {
                if (entry.getValue() != null &&
                        "Content-Type".equalsIgnoreCase(entry.getKey())) {
                    if (!root.has("Content-Type") && !root.has("content-type")) {
                        List<String> value = entry.getValue();
                        JSONArray existArray = new JSONArray(value);
                        try {
                            root.put("Content-Type", existArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }

        File file = getHeaderFile(cacheDir, url);
        String content = root.toString();
        try {
            FileIo.writeString(file, content, "utf-8", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the same lock as removeUnusedFiles, which it calls re-entrantly. Unreferenced files go
     * first, so the size check counts only what configs still use. Above 10 * 1024 * 1024 =
     * 10485760 bytes it removes pages once without measuring again, so one call can leave the
     * cache over that size.
     */
    public synchronized void trimCache() {
        removeUnusedFiles();

        long cacheSize = CacheUtils.getCacheSize(context);

        if (cacheSize > 10 * 1024 * 1024) {
            Collection<CacheConfig> configs = configStore.getConfigs();

            List<File> files = new LinkedList<>();
            Map<String, String> fileToUrl = new HashMap<>();
            for (CacheConfig config : configs) {
                String filePath = null;
                if (config.getHtml() != null) {
                    filePath = config.getHtml().getPath();
                }
                if (filePath != null) {
                    files.add(new File(filePath));
                    fileToUrl.put(filePath, config.getHtmlUrl());
                }
            }

            // Only the main HTML file of each config is ranked, by modification time through
            // CacheUtils.ModifiedTimeComparator, and pages are taken from the end of the sorted
            // list.
            Collections.sort(files, new CacheUtils.ModifiedTimeComparator());
            // Removes 40 percent of the pages plus one, rounded down: 5 pages give (int) 3.0 = 3,
            // 10 give 5, and 1 gives 1.
            int removeCount = (int) (files.size() * 0.4 + 1);
            // Never more than the list holds, so an empty list removes nothing.
            for (int i = 0; i < removeCount && i < files.size(); i++) {
                File file = files.get(files.size() - 1 - i);
                // fileToUrl is keyed by the stored path but looked up by getAbsolutePath, so the
                // URL is found only when the config already stores an absolute path.
                String url = fileToUrl.get(file.getAbsolutePath());
                removePage(url);
            }
        }
    }

    /**
     * Differs from getValidResourceFile in the flag passed to findCachedHtml and in skipping the
     * Content-Length check.
     */
    public File getResourceFile(String url) {
        String path = CacheUtils.findCachedHtml(cacheDir, url, true);
        if (path == null) {
            return null;
        }
        return new File(path);
    }

    public File getValidResourceFile(String url) {
        String path = CacheUtils.findCachedHtml(cacheDir, url, false);
        if (path == null) {
            return null;
        }

        Map<String, List<String>> headers = readHeaders(url);
        String contentLengthString = getHeaderValue(headers, "Content-Length");
        long contentLength = 0;
        if (contentLengthString != null) {
            try {
                contentLength = Long.parseLong(contentLengthString);
            } catch (Exception e) {
                // Ignore
            }
        }

        File file = new File(path);
        // A missing, unparseable or zero Content-Length disables the check. Otherwise the sizes
        // must match, so a header of 2048 with a 2000-byte file yields null.
        if (contentLength != 0 && contentLength != file.length()) {
            Log.e("OfflineStore",
                    String.format(Locale.ENGLISH,"findResourceCache error, file length: (%d) != contentLength: (%d)", file.length(), contentLength));
            return null;
        }
        return file;
    }

    public boolean isCacheExpired(String url) {
        Map<String, List<String>> headers = readHeaders(url);
        if (headers == null) {
            Log.w("OfflineStore", "isCacheExpired, headers is null.");
            return true;
        }
        int maxAge = getMaxAge(headers);
        int responseTime = getResponseTime(headers);
        // Expired when max-age or the stamp is missing or zero, or once the current second passes
        // stamp plus max-age. Stamped 1000 with max-age 60, the entry is fresh at 1060 and expired
        // at 1061.
        boolean expired = maxAge <= 0 || responseTime <= 0 ||
                (int) (System.currentTimeMillis() / 1000L) > responseTime + maxAge;
        return expired;
    }

    /**
     * Deletes the files by name through CacheUtils, then drops the config. Returns false only when
     * the URL has no config.
     */
    public boolean removePage(String url) {
        CacheConfig config = configStore.getConfig(url);
        if (config == null) {
            Log.e("OfflineStore", "removePage error: config not found.");
            return false;
        }

        CacheConfig.CacheEntry mainResource = config.getHtml();
        if (mainResource != null) {
            String resFile = mainResource.getPath();
            if (resFile != null) {
                File file = new File(resFile);
                // Only the file name is passed, so the directory part of the recorded path plays
                // no part in the delete.
                CacheUtils.deleteCacheFile(context, file.getName());

                File headerFile = new File(headerFileName(resFile));
                CacheUtils.deleteCacheFile(context, headerFile.getName());
            }
        }

        List<CacheConfig.CacheEntry> entries = config.getResources();
        if (entries != null) {
            for (CacheConfig.CacheEntry entry : entries) {
                String resFile = entry.getPath();
                if (resFile == null) {
                    continue;
                }

                File file = new File(resFile);
                CacheUtils.deleteCacheFile(context, file.getName());

                File headerFile = new File(headerFileName(resFile));
                CacheUtils.deleteCacheFile(context, headerFile.getName());
            }
        }

        // Return values of the deletes are not checked; the config is dropped whether or not its
        // files went.
        configStore.removeConfig(url);

        return true;
    }
}
