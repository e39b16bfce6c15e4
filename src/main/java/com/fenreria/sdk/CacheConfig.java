/*
 * Describes a set of locally cached downloads: an HTML entry and a list of resource entries, each
 * tying a source URL to a saved path and two timestamps. merge combines this local config with a
 * remote one, keeping local URLs and paths and taking each timestamp from whichever side has it.
 * updateResource and updateAsset change one entry in place, adding it when absent. Entries are
 * found by a linear URL scan that stops at the first match. isValid checks that every present
 * entry has a saved path, and equals and hashCode compare URL, HTML entry and resources but not
 * lastModified.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CacheConfig {
    @SerializedName("html_url")
    private String htmlUrl;

    @SerializedName("html")
    private CacheEntry html;

    @SerializedName("resources")
    private List<CacheEntry> resources;

    /**
     * Transient, so Gson neither writes nor reads it; merge, equals and hashCode also leave it
     * out, and only toString shows it.
     */
    private transient long lastModified;

    public CacheEntry getHtml() {
        return this.html;
    }

    /**
     * Returns the first entry whose URL matches. TextUtils.equals counts two nulls as equal, so a
     * null url finds an entry that has no URL.
     */
    public CacheEntry getResource(String url) {
        if (this.resources == null) return null;
        for (CacheEntry entry : resources) {
            if (TextUtils.equals(entry.getUrl(), url)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds a new config from this one's entry list and uses remote only for timestamps.
     * Resources found only in remote are dropped, and a null local list stays null. remote must be
     * non-null whenever this config has an HTML entry or a resource list, because its getters are
     * called directly.
     */
    public CacheConfig merge(CacheConfig remote) {
        CacheConfig result = new CacheConfig();
        result.setHtmlUrl(this.htmlUrl);
        result.setHtml(html != null ? html.merge(remote.getHtml()) : null);

        if (resources != null) {
            List<CacheEntry> mergedAssets = new ArrayList<>();
            for (CacheEntry assetConfig : resources) {
                // Each local entry is paired with the remote entry of the same URL, or with null
                // when remote has none; CacheEntry.merge then keeps the local timestamps.
                CacheEntry mergedAsset = assetConfig.merge(remote.getResource(assetConfig.getUrl()));
                mergedAssets.add(mergedAsset);
            }
            result.setResources(mergedAssets);
        }
        return result;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Appends without looking for the same URL, so duplicates can build up and lookups then see
     * only the first.
     */
    public void addResource(CacheEntry entry) {
        if (resources == null) {
            resources = new ArrayList<>();
        }
        resources.add(entry);
    }

    public String toString() {
        return "OfflineConfig(htmlUrl=" + this.getHtmlUrl() + ", html=" + this.getHtml() + ", resources=" + this.getResources() + ", lastModified=" + this.getLastModified() + ")";
    }

    /**
     * Uses the canEqual pattern, so a subclass that narrows canEqual is not counted equal to a
     * plain CacheConfig; lastModified is ignored.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CacheConfig)) return false;
        final CacheConfig other = (CacheConfig)o;
        if (!other.canEqual(this)) return false;
        final Object this$htmlUrl = this.getHtmlUrl();
        final Object other$htmlUrl = other.getHtmlUrl();
        htmlUrlEquals: {
            if (this$htmlUrl == null) {
                if (other$htmlUrl == null) {
                    break htmlUrlEquals;
                }
            }
            else if (this$htmlUrl.equals(other$htmlUrl)) {
                break htmlUrlEquals;
            }
            return false;
        }
        final Object this$html = this.getHtml();
        final Object other$html = other.getHtml();
        htmlEquals: {
            if (this$html == null) {
                if (other$html == null) {
                    break htmlEquals;
                }
            }
            else if (this$html.equals(other$html)) {
                break htmlEquals;
            }
            return false;
        }
        final Object this$resources = this.getResources();
        final Object other$resources = other.getResources();
        if (this$resources == null) {
            if (other$resources == null) return true;
        }
        else if (this$resources.equals(other$resources)) return true;
        return false;
    }

    /**
     * Copies path and both timestamps from assetConfig into the first entry matching url, ignoring
     * assetConfig's own URL. With no match it appends a new entry, creating the list if it was
     * null.
     */
    public void updateResource(String url, CacheEntry assetConfig) {
        if (resources != null) {
            for (CacheEntry entry : resources) {
                if (TextUtils.equals(entry.getUrl(), url)) {
                    entry.setPath(assetConfig.getPath());
                    entry.setResponseTime(assetConfig.getResponseTime());
                    entry.setUpdateTime(assetConfig.getUpdateTime());
                    return;
                }
            }
        } else {
            resources = new ArrayList<>();
        }

        CacheEntry newEntry = new CacheEntry();
        newEntry.setUrl(url);
        newEntry.setPath(assetConfig.getPath());
        newEntry.setResponseTime(assetConfig.getResponseTime());
        newEntry.setUpdateTime(assetConfig.getUpdateTime());
        resources.add(newEntry);
    }

    /**
     * Records a download of url: path and update time always change, but response time is set only
     * while it is still 0. Example: an entry with responseTime 0 updated with 1000 gets both times
     * 1000. A later call with 2000 leaves responseTime at 1000 and sets updateTime to 2000. A new
     * entry starts with both times equal.
     */
    public void updateAsset(String url, String path, long responseTime) {
        if (resources != null) {
            for (CacheEntry entry : resources) {
                if (TextUtils.equals(entry.getUrl(), url)) {
                    entry.setPath(path);
                    if (entry.getResponseTime() == 0) {
                        entry.setResponseTime(responseTime);
                    }
                    entry.setUpdateTime(responseTime);
                    return;
                }
            }
        } else {
            resources = new ArrayList<>();
        }

        CacheEntry newEntry = new CacheEntry();
        newEntry.setUrl(url);
        newEntry.setPath(path);
        newEntry.setResponseTime(responseTime);
        newEntry.setUpdateTime(responseTime);
        resources.add(newEntry);
    }

    public void setResources(List<CacheEntry> resources) {
        this.resources = resources;
    }

    /**
     * Mixes the three fields that equals compares, using 59 as the multiplier and 43 for null, so
     * equal configs hash alike.
     */
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        final Object $htmlUrl = this.getHtmlUrl();
        result = result * prime + (($htmlUrl == null) ? 43 : $htmlUrl.hashCode());
        final Object $html = this.getHtml();
        result = result * prime + (($html == null) ? 43 : $html.hashCode());
        final Object $resources = this.getResources();
        result = result * prime + (($resources == null) ? 43 : $resources.hashCode());
        return result;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CacheConfig;
    }

    public String getHtmlUrl() {
        return this.htmlUrl;
    }

    public void setHtml(CacheEntry html) {
        this.html = html;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public List<CacheEntry> getResources() {
        return this.resources;
    }

    /**
     * An absent HTML entry or resource list passes. A present HTML entry, or any non-null
     * resource, whose path is null or empty fails. Null list elements are skipped.
     */
    public boolean isValid() {
        if (html != null) {
            if (TextUtils.isEmpty(html.getPath())) {
                return false;
            }
        }

        if (resources != null) {
            for (CacheEntry entry : resources) {
                if (entry != null) {
                    if (TextUtils.isEmpty(entry.getPath())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static class CacheEntry {

        @SerializedName("url")
        private String url;

        @SerializedName("path")
        private String path;

        @SerializedName("response_time")
        private long responseTime;

        @SerializedName("update_time")
        private long updateTime;

        public String getUrl() {
            return this.url;
        }

        public String getPath() {
            return this.path;
        }

        public long getUpdateTime() {
            return this.updateTime;
        }

        public long getResponseTime() {
            return this.responseTime;
        }

        public String toString() {
            return "OfflineConfig.AssetConfig(url=" + this.getUrl() + ", path=" + this.getPath() + ", responseTime=" + this.getResponseTime() + ", updateTime=" + this.getUpdateTime() + ")";
        }

        /**
         * Compares URL, path and both timestamps, with canEqual keeping the result symmetric for
         * subclasses.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof CacheEntry)) return false;
            final CacheEntry other = (CacheEntry)o;
            if (!other.canEqual(this)) return false;
            final Object this$url = this.getUrl();
            final Object other$url = other.getUrl();
            urlEquals: {
                if (this$url == null) {
                    if (other$url == null) {
                        break urlEquals;
                    }
                }
                else if (this$url.equals(other$url)) {
                    break urlEquals;
                }
                return false;
            }
            final Object this$path = this.getPath();
            final Object other$path = other.getPath();
            pathEquals: {
                if (this$path == null) {
                    if (other$path == null) {
                        break pathEquals;
                    }
                }
                else if (this$path.equals(other$path)) {
                    break pathEquals;
                }
                return false;
            }
            if (this.getResponseTime() != other.getResponseTime()) return false;
            if (this.getUpdateTime() != other.getUpdateTime()) return false;
            return true;
        }

        /**
         * Builds a new entry with this entry's URL and path. responseTime comes from remote if
         * remote's is positive, otherwise stays local. updateTime stays local if positive,
         * otherwise comes from remote, or stays 0 with no remote. Example: local (100, 0) merged
         * with remote (250, 300) gives 250 and 300, and local (100, 500) with the same remote
         * gives 250 and 500.
         */
        public CacheEntry merge(CacheEntry remote) {
            CacheEntry result = new CacheEntry();
            result.setUrl(this.url);
            result.setPath(this.path);

            long mergedResponseTime = (remote != null && remote.getResponseTime() > 0) ? remote.getResponseTime() : this.responseTime;
            result.setResponseTime(mergedResponseTime);

            if (this.updateTime > 0) {
                result.setUpdateTime(this.updateTime);
            } else if (remote != null) {
                result.setUpdateTime(remote.getUpdateTime());
            }

            return result;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setResponseTime(long responseTime) {
            this.responseTime = responseTime;
        }

        public int hashCode() {
            final int prime = 59;
            int result = 1;
            final Object $url = this.getUrl();
            result = result * prime + (($url == null) ? 43 : $url.hashCode());
            final Object $path = this.getPath();
            result = result * prime + (($path == null) ? 43 : $path.hashCode());
            final long $responseTime = this.getResponseTime();
            // Folds each long into an int by XORing its high 32 bits onto its low 32 bits, as
            // Long.hashCode does.
            result = result * prime + (int)($responseTime ^ $responseTime >>> 32);
            final long $updateTime = this.getUpdateTime();
            result = result * prime + (int)($updateTime ^ $updateTime >>> 32);
            return result;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof CacheEntry;
        }
    }
}
