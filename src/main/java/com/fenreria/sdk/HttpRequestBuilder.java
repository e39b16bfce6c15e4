/*
 * Collects request parameters for one endpoint. The constructor swaps the URL host through the
 * host resolver and fills in common device, app and config values, read from the SDK and config
 * singletons at that moment. Callers then add or replace entries with chained put calls, and the
 * collected map is exported either as a Gson JsonObject or as a map of strings.
 */
package com.fenreria.sdk;

import fenreria.FenreriaConfig;
import fenreria.FenreriaSdk;
import fenreria.UidStore;
import fenreria.HostResolverProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpRequestBuilder {
    private final String url;
    /**
     * Raw map from parameter name to value; a later put with the same key replaces the earlier
     * value, so callers can override any default that the constructor set.
     */
    private final Map params = new HashMap();

    public HttpRequestBuilder(String url) {
        this.url = resolveUrl(url);
        this.put("network", NetworkUtils.getNetworkType(FenreriaSdk.getInstance().getApplication()));
        this.put("manufacturer", Build.MANUFACTURER);
        this.put("device_model", Build.MODEL);
        this.put("utc", System.currentTimeMillis());
        this.put("version", FenreriaConfig.getInstance().sdkVersion);
        this.put("app_ver", FenreriaConfig.getInstance().sdkVersion);
        this.put("client", FenreriaConfig.getInstance().osVersion);
        this.put("os_ver", FenreriaConfig.getInstance().osVersion);
        this.put("flavor", "adflysdk");
        this.put("product", "adflysdk");
        this.put("advertiser_id", FenreriaConfig.getInstance().advertiserId);
        this.put("platform", "android");
        Context ctx = FenreriaSdk.getInstance().getApplication();
        // Without an application context the uid and appversion entries are left out.
        if (ctx != null) {
            this.put("uid", UidStore.getUid(ctx));
            String version = null;

            try {
                PackageManager manager = ctx.getPackageManager();
                PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
                // Any failure while looking up the package info leaves version null, and
                // appversion is then omitted instead of being sent empty.
                version = info.versionName;
            } catch (Exception e) {
            }

            if (version != null) {
                this.put("appversion", version);
            }
        }

        if (FenreriaConfig.getInstance().publisherFlag != null) {
            this.put("publisher_flag", FenreriaConfig.getInstance().publisherFlag);
        }

        if (FenreriaConfig.getInstance().countryCode != null) {
            this.put("country_code", FenreriaConfig.getInstance().countryCode);
        }

    }

    // Replaces the URL's host with a resolved one when the resolver knows one.
    private static String resolveUrl(String url) {
        // A null URL stays null; a URL that cannot be parsed, or a null host from the resolver,
        // leaves the URL unchanged.
        if (url == null) {
            return null;
        } else {
            String host = HostResolverProvider.getInstance().resolveHost(url);
            if (host == null) {
                return url;
            } else {
                try {
                    // Only the first occurrence of the old host text is replaced: with host h1
                    // resolved to h2, the URL comes back with h2 in place of h1 and its path and
                    // query kept.
                    return url.replaceFirst((new URL(url)).getHost(), host);
                } catch (Exception e) {
                    e.printStackTrace();
                    return url;
                }
            }
        }
    }

    public HttpRequestBuilder put(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    public JsonObject toJsonObject() {
        JsonObject obj = new JsonObject();
        Iterator iterator = this.params.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            // Only strings, characters, booleans, numbers and Gson elements are written; null
            // values and any other type are skipped without an error.
            if (entry.getValue() instanceof String) {
                obj.addProperty((String)entry.getKey(), (String)entry.getValue());
            } else if (entry.getValue() instanceof Character) {
                obj.addProperty((String)entry.getKey(), (Character)entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                obj.addProperty((String)entry.getKey(), (Boolean)entry.getValue());
            } else if (entry.getValue() instanceof Number) {
                obj.addProperty((String)entry.getKey(), (Number)entry.getValue());
            } else if (entry.getValue() instanceof JsonElement) {
                obj.add((String)entry.getKey(), (JsonElement)entry.getValue());
            }
        }

        return obj;
    }

    public Map toStringMap() {
        Map map = new HashMap();
        Iterator iterator = this.params.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            // Null values are dropped and everything else becomes text through toString, so the
            // Long utc value becomes its decimal digits.
            if (entry.getValue() != null) {
                map.put(entry.getKey(), entry.getValue().toString());
            }
        }

        return map;
    }

    public String getUrl() {
        return this.url;
    }
}
