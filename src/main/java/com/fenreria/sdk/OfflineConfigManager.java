/*
 * Keeps an in-memory map from page URL to CacheConfig in step with an OfflineConfigStore. The
 * constructor loads every stored config on an IO thread and fills the map on the main thread.
 * Store callbacks then drop entries for deleted files and reload changed ones the same way.
 * saveConfig and removeConfig write through the store and update the map, while getConfig reads
 * straight from the store. A ConfigListener is told after an initial load that found configs and
 * after each async reload that stored a config.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class OfflineConfigManager {

    private OfflineConfigStore store;
    private ConfigListener listener;

    /**
     * Keyed by HTML URL; the callbacks delivered on the main thread write into it.
     */
    private Map<String, CacheConfig> configs = new HashMap<>();

    public OfflineConfigManager(Context context) {
        this.store = new OfflineConfigStore(context);
        store.setListener(new OfflineConfigStore.ConfigStoreListener() {
            @Override
            public void onFileCreated(String configName) { }

            @Override
            public void onFileDeleted(String configName) {
                // Maps the file name back to a URL key by scanning the map.
                String key = findConfigKey(configName);
                if(key != null) {
                    configs.remove(key);
                }
            }

            @Override
            public void onAttributeChanged(String configName) {
                String key = findConfigKey(configName);
                if(key != null) {
                    CacheConfig cacheConfig = configs.get(key);
                    File file = store.getConfigFile(configName);

                    // Reloads only when the file is newer than the cached copy; for example,
                    // cached 1000 and file 2000 reloads, while equal values skip. A missing map
                    // entry or missing file also skips.
                    if(cacheConfig == null || file == null || cacheConfig.getLastModified() >= file.lastModified()) {
                        return;
                    }
                }

                // An unknown file name falls through to here too, so a config not yet in the map
                // gets loaded.
                asyncUpdateConfig(configName);
            }
        });

        // Runs listConfigs off the main thread and delivers the list back on it; a null list emits
        // nothing.
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter result) {
                List<CacheConfig> cacheConfigList = store.listConfigs();
                if (cacheConfigList != null) {
                    result.onNext(cacheConfigList);
                }
                result.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onLoaded(List<CacheConfig> configList) {
                        for(CacheConfig cacheConfig : configList) {
                            configs.put(cacheConfig.getHtmlUrl(), cacheConfig);
                        }

                        // The listener is read at delivery, so one set after construction but
                        // before the load completes is still notified; an empty list notifies
                        // nobody.
                        if (listener!=null && configList.size() > 0) {
                            listener.onConfigChanged();
                        }
                    }

                    @Override
                    public void accept(Object o) {
                        onLoaded((List<CacheConfig>) o);
                    }
                });
    }

    private void asyncUpdateConfig(String configName) {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter result) {
                CacheConfig config = store.getConfigByName(configName);
                if (config != null) {
                    result.onNext(config);
                }
                result.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onLoaded(CacheConfig t) {
                        // A config with no HTML URL cannot be keyed, so it is logged and dropped.
                        if (!TextUtils.isEmpty(t.getHtmlUrl())) {
                            configs.put(t.getHtmlUrl(), t);
                            if(listener !=null)
                                listener.onConfigChanged();
                        } else {
                            Log.e("OfflineConfigManager", "asyncUpdateConfig fail: " + configName);
                        }
                    }

                    @Override
                    public void accept(Object o) {
                        onLoaded((CacheConfig) o);
                    }
                });
    }

    private String findConfigKey(String configName) {
        Set<String> keys = configs.keySet();
        // Iterates a copy of the keys and compares each key's store file name with configName, so
        // the cost grows with the number of configs.
        for(String key : keys.toArray(new String[0])) {
            if(TextUtils.equals(OfflineConfigStore.configFileName(key), configName))
                return key;
        }
        return null;
    }

    public Collection<CacheConfig> getConfigs() {
        // Returns the map's live values view, which shows later changes to the map.
        return configs.values();
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public boolean saveConfig(CacheConfig config) {
        CacheConfig returnConfig = store.saveConfig(config);
        if (returnConfig != null) {
            CacheConfig.CacheEntry entry = returnConfig.getHtml();
            if (entry != null) {
                // Keyed by the entry URL, not config.getHtmlUrl(), so both must match for lookups to
                // agree.
                configs.put(entry.getUrl(), returnConfig);
            }
        }
        return returnConfig != null;
    }

    public interface ConfigListener {
        void onConfigChanged();
    }

    public boolean removeConfig(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }

        // The map loses the entry only after the store deletes it; a failed delete leaves both
        // untouched.
        boolean success = store.deleteConfig(url);
        if (success) {
            url = UrlUtils.normalizeUrl(url);
            configs.remove(url);
        }

        return success;
    }

    /**
     * Reads from the store, not the map, so the result does not depend on whether the initial load
     * has finished.
     */
    public CacheConfig getConfig(String url) {
        if (null == url || url.length() == 0)
            return null;

        url = UrlUtils.normalizeUrl(url);

        return store.getConfig(url);
    }


}
