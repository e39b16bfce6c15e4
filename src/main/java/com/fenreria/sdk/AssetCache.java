/*
 * Keeps downloaded asset files in one directory under the app cache, or under the external cache
 * when getCacheDir returns null. Each file is named from the hash of its URL. put moves a finished
 * file into place and then trims the directory. getCachedFile finds a file by URL and refreshes
 * its modification time, which the trim treats as last use, so recently read files are kept
 * longest. One instance exists per process, and it sets the static directory when first built.
 */
package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

// asset cache
public class AssetCache {


    private static AssetCache instance;
    private static File cacheDir;

    /**
     * Sorts oldest modification time first, so evictOldFiles deletes the least recently touched
     * files.
     */
    private static class LastModifiedComparator implements Comparator {
        public int compareByModified(File lhs, File rhs) {
            if (lhs.lastModified() > rhs.lastModified()) {
                return 1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByModified((File) lhs, (File) rhs);
        }
    }

    private AssetCache(Context context) {
        cacheDir = context.getCacheDir() != null ? new File(context.getCacheDir(), "adflyassets") : new File(context.getExternalCacheDir(), "adflyassets");
        if (cacheDir.getParentFile() != null && !cacheDir.getParentFile().exists()) {
            cacheDir.getParentFile().mkdir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed in later
     * calls are ignored.
     */
    public static synchronized AssetCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AssetCache.class) {
                if (instance == null) {
                    instance = new AssetCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * A negative hashCode gives eight hex digits, for example -1 gives "ffffffff", followed by
     * whatever FileExtensions.getExtension returns. URLs with equal hashes and extensions share
     * one file.
     */
    public static String toFileName(String url) {
        return Integer.toHexString(url.hashCode()) + FileExtensions.getExtension(url);
    }

    private synchronized void touch(final File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    public File put(String key, File file) {
        String fileName = toFileName(key);
        String saveFilePath = cacheDir + File.separator + fileName;
        File saveFile = new File(saveFilePath);
        // The old entry for the same key is removed first, so if the move below fails, null is
        // returned and the key has no cached file at all.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        if (file.renameTo(saveFile)) {
            evictOldFiles();
            return saveFile;
        }
        
        return null;
    }

    public synchronized void evictOldFiles() {
        if (!cacheDir.exists()) {
            return;
        }
        // 150 << 20 is 157,286,400 bytes.
        final long EVICT_CUT_OFF = 150 << 20;
        File cacheDirFiles[] = cacheDir.listFiles();
        if (cacheDirFiles == null) {
            return;
        }
        int bytesInCache = 0;
        for (int i = 0; i < cacheDirFiles.length; ++i) {
            bytesInCache += cacheDirFiles[i].length();
        }
        if (bytesInCache > EVICT_CUT_OFF) {
            // The number of files removed does not depend on how far the size is over the limit.
            // For example, 10 files gives (int)(4.0 + 1) = 5 deletions, and the count is never
            // below one.
            int filesToRemove = (int) (0.4 * cacheDirFiles.length + 1);
            Arrays.sort(cacheDirFiles, new LastModifiedComparator());
            for (int i = 0; i < filesToRemove; ++i) {
                cacheDirFiles[i].delete();
            }
        }
    }

    public File getCachedFile(String url) {
        String fileName = toFileName(url);
        String saveFilePath = cacheDir + File.separator + fileName;
        File saveFile = new File(saveFilePath);
        if (saveFile.exists()) {
            // Refreshing the time moves this file to the back of the eviction order.
            touch(saveFile);
            return saveFile;
        }
        return null;
    }

    /**
     * Recreates the directory if it was removed after construction, then returns its path.
     */
    public String getCacheDirectoryPath() {
        if (cacheDir.getParentFile() != null && !cacheDir.getParentFile().exists()) {
            cacheDir.getParentFile().mkdir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        
        return cacheDir.getAbsolutePath();
    }
}
