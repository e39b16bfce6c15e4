package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Comparator;

/**
 * The offline page cache's directory, which holds nothing else: trimming deletes every file in it
 * that no page config references.
 */
public abstract class CacheUtils {
    public static String getCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "fenreria_offline");
        // The mkdirs result is ignored, since an existing directory is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getCacheDir(Context context) {
        return getCachePath(context);
    }

    /**
     * The file name for a URL: the MD5 hex of the URL, normalized first when asked.
     */
    public static String toCacheKey(String url, boolean normalize) {
        String key = normalize ? UrlUtils.normalizeUrl(url) : url;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // %032x pads to 32 hex digits because BigInteger drops leading zeros, and signum 1
            // keeps the digest positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If MD5 is unavailable, the name falls back to the string hash in hex. It is shorter
            // and can be shared by different URLs.
            return Integer.toHexString(key.hashCode());
        }
    }

    /**
     * The path of a URL's cached file; null when it must exist and does not.
     */
    public static String getCachePath(Context context, String url, boolean mustExist) {
        // This always normalizes, so it finds the same file as findCachedHtml only when that is
        // called with normalize true.
        File file = new File(getCachePath(context), toCacheKey(url, true));
        // With mustExist false, the path is returned whether or not the file exists.
        return !mustExist || file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * The path of a URL's cached file in dir, or null when there is none.
     */
    public static String findCachedHtml(String dir, String url, boolean normalize) {
        File file = new File(dir, toCacheKey(url, normalize));
        // isFile also rules out a directory of that name.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * Marks the file as just used.
     */
    public static void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    public static long getCacheSize(Context context) {
        return FileIo.sizeOf(new File(getCachePath(context)));
    }

    public static boolean deleteCacheFile(Context context, String name) {
        return new File(getCachePath(context), name).delete();
    }

    /**
     * Newest first, so the least recently used files sit at the end.
     */
    public static class ModifiedTimeComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            // Swapped arguments give descending times, and Long.compare avoids overflow from
            // subtraction.
            return Long.compare(b.lastModified(), a.lastModified());
        }
    }
}
