/*
 * Keeps offline-cache configs as JSON files named "<cache key>_config" in the directory from
 * CacheUtils, converting them to and from CacheConfig with Gson. Saving keys the file by the
 * config's HTML entry URL and merges with any config already stored under that key. Reading stamps
 * each config with its file's modification time. Listing can also check that each entry's asset
 * and header files still exist, clear the missing paths and save the result. An optional
 * FileObserver on the same directory reports creation, finished writes and deletion of config
 * files to one listener.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class OfflineConfigStore {
    private Context context;
    /**
     * Set only when the constructor found a cache path and was asked to watch; otherwise it stays
     * null and no events are delivered.
     */
    private ConfigDirObserver watcher;
    private Gson gson;
    /**
     * Read by the observer on each event; while it is null, events are dropped.
     */
    private ConfigStoreListener listener;

    public OfflineConfigStore(Context context) {
       // Watching is on by default.
       this(context, true);
    }

    public OfflineConfigStore(Context context, boolean startWatcher) {
        this.context = context;
        // Field names map to underscore JSON keys, e.g. a field lastModified is read and written
        // as last_modified, so config files must use that naming.
        gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        String cachePath = CacheUtils.getCachePath(this.context);
        // The path is resolved once here; if it is null the store still works, but nothing is
        // watched.
        if (cachePath != null && startWatcher) {
            watcher = new ConfigDirObserver(cachePath);
            watcher.startWatching();
        }
    }

    public static String configFileName(String name) {
        // The key is derived from the name through CacheUtils, so the same URL gives the same file
        // each time; the fixed suffix is what isConfigFileName and the observer test for.
        return CacheUtils.toCacheKey(name, true) + '_' + "config";
    }

    public static boolean isConfigFileName(String fileName) {
        // Only the suffix is checked, so any file ending in _config counts; null gives false.
        if (fileName != null && fileName.endsWith("_config")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Unlike getConfig, the name is used as the file name as it is, with no key conversion;
     * returns null for a missing cache path, a missing file or a directory.
     */
    public File getConfigFile(String configName) {
        String cachePath = CacheUtils.getCachePath(this.context);
        if (cachePath == null) {
            return null;
        }

        File configFile = new File(cachePath, configName);
        if (configFile.exists() && configFile.isFile()) {
            return configFile;
        }

        return null;
    }

    /**
     * 读取所有的config，并检查（校验）映射的asset文件
     */
    public List listConfigs() {
        return loadConfigs(true);
    }

    /**
     * 读取所有的config，有选项表示是否要检查（校验）映射的asset文件
     * @param verifyAssetFiles 是否要检查（校验）映射的asset文件
     * @return 配置信息列表
     */
    public List loadConfigs(boolean verifyAssetFiles) {
        // Returns null, not an empty list, when the cache path or directory is missing or cannot
        // be listed; a directory without config files yields an empty list.
        String cachePath = CacheUtils.getCachePath(this.context);
        if (cachePath == null) {
            return null;
        }

        File cacheDir = new File(cachePath);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            return null;
        }

        File[] files = cacheDir.listFiles();
        if (files == null) {
            return null;
        }

        List<CacheConfig> configs = new ArrayList<>();
        for (File file: files) {
            String name = file.getName();
            // Other files in the cache directory, such as cached assets and their headers, are
            // skipped by the suffix test.
            if (isConfigFileName(name)) {
                // Unreadable or malformed configs are left out of the list without notice.
                CacheConfig config = readConfig(file);
                if (config != null) {
                    // verifyAssetFiles clears paths in place, so the listed config shows missing
                    // entries as null; saveConfig writes that state back, and its return value is
                    // not used here.
                    if (verifyAssetFiles && !verifyAssetFiles(config)) {
                        saveConfig(config);
                    }

                    configs.add(config);
                }
            }
        }

        return configs;
    }

    public void setListener(ConfigStoreListener listener) {
        this.listener = listener;
    }

    /**
     * 保存配置信息，如果有同名的配置信息, 将会升级合并后保存。
     * @param config 配置信息
     * @return 返回保存合并后 的配置文件
     */
    public CacheConfig saveConfig(CacheConfig config) {
        // The HTML entry's URL is the key for the file name, so a config without one cannot be
        // stored.
        CacheConfig.CacheEntry htmlAssetConfig = config.getHtml();
        if (htmlAssetConfig == null) {
            Log.e("OfflineConfigStore", "saveConfig error: htmlAssetConfig is null.");
            return null;
        }

        String cachePath = CacheUtils.getCachePath(this.context);
        if (cachePath == null) {
            Log.e("OfflineConfigStore", "saveConfig error: cachePath is null.");
            return null;
        }

        String fileName = configFileName(htmlAssetConfig.getUrl());
        String filePath = cachePath + File.separator + fileName;
        File configFile = new File(filePath);
        // An existing file under the same key is read and merged into the new config before
        // writing; if it cannot be read, the new config is written alone.
        if (configFile.exists()) {
            CacheConfig oldConfig = readConfig(configFile);
            if (oldConfig != null) {
                config = config.merge(oldConfig);
            }
        }
        String json = gson.toJson(config);
        if (json == null) {
            Log.e("OfflineConfigStore",  "saveConfig error: convert config to json error.");
            return null;
        }

        try {
            FileIo.writeString(configFile, json, Charset.forName("utf-8"), false);
        } catch (IOException ex) {
            Log.e("OfflineConfigStore", "saveConfig error", ex);
            return null;
        }

        // The timestamp comes from the file after writing, matching what readConfig would set for
        // the same file.
        config.setLastModified(configFile.lastModified());


        return config;
    }

    /**
     * Expects the same name saveConfig keys by, the HTML URL; returns false when the cache path is
     * unknown, the file is absent or the delete fails.
     */
    public boolean deleteConfig(String name) {
        String cachePath = CacheUtils.getCachePath(this.context);
        if (cachePath == null) {
            Log.e("OfflineConfigStore", "deleteConfig error: cachePath is null.");
            return false;
        }

        String fileName = configFileName(name);
        String filePath = cachePath + File.separator + fileName;
        File configFile = new File(filePath);
        if (configFile.exists()) {
            return configFile.delete();
        } else {
            Log.e("OfflineConfigStore", "deleteConfig error: file '" + fileName + "' not exists.");
            return false;
        }
    }

    /**
     * Converts the name to a config file name first, unlike getConfigByName, which takes the file
     * name directly.
     */
    public CacheConfig getConfig(String name) {
        String cachePath = CacheUtils.getCachePath(this.context);
        if (cachePath == null) {
            Log.e("OfflineConfigStore", "getConfig error: cachePath is null.");
            return null;
        }

        String fileName = configFileName(name);
        String filePath = cachePath + File.separator + fileName;
        File configFile = new File(filePath);
        if (configFile.exists()) {
            return readConfig(configFile);
        } else {
            Log.e("OfflineConfigStore", "getConfig error: file not exists.");
            return null;
        }
    }

    public CacheConfig getConfigByName(String name) {
        File configFile = getConfigFile(name);
        if (configFile == null) {
            return null;
        }

        return readConfig(configFile);
    }


    /**
     * Returns null on a read failure, on any exception from Gson, and when Gson yields null for
     * empty JSON.
     */
    private CacheConfig readConfig(File configFile) {
        String jsonStr = null;
        try {
            jsonStr = FileIo.readString(configFile, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        CacheConfig config = null;
        try {
            config = gson.fromJson(jsonStr, CacheConfig.class);
            if (config != null) {
                // lastModified is taken from the file, not from the JSON, so it reflects the last
                // write on disk.
                config.setLastModified(configFile.lastModified());
            }

            return config;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 校验配置文件中所映射的资源文件是否存在，如果不存在，将相应的配置项设为空.
     * @param config 配置文件
     * @return 所有child文件存在则返回true,否则返回false
     */
    static public boolean verifyAssetFiles(CacheConfig config) {
        // Entries whose path is already null are skipped and do not make the result false.
        boolean allExists = true;
        if (config == null) {
            return false;
        }

        CacheConfig.CacheEntry htmlEntries = config.getHtml();
        if (htmlEntries != null && htmlEntries.getPath() != null) {
            String filePath = htmlEntries.getPath();
            File assetFile = new File(filePath);
            if (!assetFile.exists() || !assetFile.isFile()) {
                allExists = false;
                assetFile.getPath();
                htmlEntries.setPath(null);
            }

            // The header name is derived from the original path and checked even if the asset was
            // already missing; either missing file clears the entry's path.
            File headFile = new File(OfflineCacheStore.headerFileName(filePath));
            if (!headFile.exists() || !headFile.isFile()) {
                allExists = false;
                headFile.getPath();
                htmlEntries.setPath(null);
            }
        }

        // Resource entries get the same two checks; the list is raw, so each element is cast to
        // CacheEntry.
        List dataEntries = config.getResources();
        if (dataEntries != null) {
            for (Object object : dataEntries) {
                CacheConfig.CacheEntry dataEntry = (CacheConfig.CacheEntry)object;
                if (dataEntry != null && dataEntry.getPath() != null) {
                    String filePath = dataEntry.getPath();
                    File assetFile = new File(filePath);
                    if (!assetFile.exists() || !assetFile.isFile()) {
                        allExists = false;
                        assetFile.getPath();
                        dataEntry.setPath(null);
                    }

                    File headFile = new File(OfflineCacheStore.headerFileName(filePath));
                    if (!headFile.exists() || !headFile.isFile()) {
                        allExists = false;
                        headFile.getPath();
                        dataEntry.setPath(null);
                    }
                }
            }
        }

        return allExists;
    }

    /**
     * Defines listener for receiving notification on store content change
     */
    public interface ConfigStoreListener {
        void onFileCreated(String configFileName);
        void onAttributeChanged(String configFileName);
        void onFileDeleted(String configFileName);
    }

    /**
     * Watches changes in store's directory and its direct children.
     * <p>
     * All file system paths passed to the observer, are relative to store's cache directory.
     */
    private class ConfigDirObserver extends FileObserver {
        public ConfigDirObserver(String path) {
            // Only completed writes, creations and deletions in the cache directory itself are
            // watched.
            super(path, CLOSE_WRITE | CREATE | DELETE);
        }

        @Override
        public void onEvent(int event, String path) {
            // Paths arrive relative to the watched directory, e.g. "abc_config"; non-config names
            // and null paths are ignored.
            if (!isConfigFileName(path)) {
                return;
            }

            // Events are compared by equality, so only a value that is exactly one of the three
            // flags is passed on; FileObserver calls onEvent on its own thread, so listeners are
            // called off the caller's thread.
            if (event == CREATE) {
                if (listener != null) {
                    listener.onFileCreated(path);
                }
            } else if (event == CLOSE_WRITE){
                if (listener != null) {
                    listener.onAttributeChanged(path);
                }
            } else if (event == DELETE) {
                if (listener != null) {
                    listener.onFileDeleted(path);
                }
            }
        }
    }
}
