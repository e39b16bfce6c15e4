/*
 * Holds the fields of one parsed ad, with nested types for its assets, media, click action,
 * reward, impression and tracking URLs. The aliased getters read the same fields, so either name
 * sees a change made through the other. Asset, Media, Action and Reward implement Parcelable: each
 * writes its two fields in a fixed order, and its Parcel constructor reads them back in that same
 * order.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One ad as the server sends it under "data". The interstitial and the rewarded ad read the same
 * data under different names: the impression URL is the click template, the creatives are the
 * trackers and the track events are the tracking URLs. Getters return the live objects.
 */
public abstract class AdItem implements Parcelable {
    protected String id;
    protected String type;
    protected String styleId;
    protected String sid;
    protected String placementId;
    protected String title;
    protected String description;
    protected String iconUrl;
    protected String imageUrl;
    protected String clickUrl;
    protected String buttonText;
    protected String packageName;
    protected long timestamp;
    protected JsonObject extras;
    protected Asset[] assets;
    protected String[] trackingUrls;
    protected ClickTemplate impression;
    protected TrackerItem[] trackers;
    protected Media media;
    protected Action action;
    protected Reward reward;
    /** Written by AdResponseAdapter under "admnative", not by Gson's field walk. */
    protected transient AdObject adObject;

    protected AdItem() {
    }

    /**
     * An item counts as ready, and as valid, once any type string has been set; no other field is
     * checked.
     */
    public boolean isReady() {
        return type != null;
    }

    public boolean isValid() {
        return isReady();
    }

    public String getType() {
        return type;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getSid() {
        return sid;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * getAdObject and getNativeAd both return the one transient field that setNativeAd writes.
     */
    public AdObject getAdObject() {
        return adObject;
    }

    public AdObject getNativeAd() {
        return adObject;
    }

    public void setNativeAd(AdObject adObject) {
        this.adObject = adObject;
    }

    public String[] getTrackingUrls() {
        return trackingUrls;
    }

    public String[] getTrackEvents() {
        return trackingUrls;
    }

    public ClickTemplate getClickTemplate() {
        return impression;
    }

    /**
     * The field is declared as ClickTemplate, so Gson fills it as one, and this getter hands back
     * that same object typed as its base class.
     */
    public Impression getImpression() {
        return impression;
    }

    public TrackerItem[] getTrackers() {
        return trackers;
    }

    /**
     * This is the TrackerItem[] array seen as Creative[]. Array covariance means that storing a
     * plain Creative into it throws ArrayStoreException.
     */
    public Creative[] getCreatives() {
        return trackers;
    }

    public static class Impression {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /** The rewarded ad's name for the impression URL. */
    public static class ClickTemplate extends Impression {
        /**
         * Reads and writes the same url field as getUrl and setUrl.
         */
        public String getTemplate() {
            return getUrl();
        }

        public void setTemplate(String template) {
            setUrl(template);
        }
    }

    public static class Creative {
        @SerializedName("urls")
        private String[] urls;

        public String[] getTrackUrls() {
            return urls;
        }
    }

    /** The rewarded ad's name for a creative's tracking URLs. */
    public static class TrackerItem extends Creative {
        /**
         * Returns the same array as getTrackUrls, under the name the rewarded ad uses.
         */
        public String[] getUrls() {
            return getTrackUrls();
        }
    }

    /** An extra asset of the item: its type and URL. */
    public static class Asset implements Parcelable {
        @SerializedName("type")
        private String type;

        @SerializedName("url")
        private String url;

        /**
         * Fields are read in the order writeToParcel writes them, type then url. Changing one
         * order without the other swaps the two values.
         */
        protected Asset(Parcel in) {
            type = in.readString();
            url = in.readString();
        }

        public static final Creator<Asset> CREATOR = new Creator<Asset>() {
            @Override
            public Asset createFromParcel(Parcel in) {
                return new Asset(in);
            }

            @Override
            public Asset[] newArray(int size) {
                return new Asset[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(url);
        }
    }

    /** The item's media file. */
    public static class Media implements Parcelable {
        @SerializedName("url")
        private String url;

        @SerializedName("mime")
        private String mime;

        /**
         * Fields are read in the order writeToParcel writes them, url then mime.
         */
        protected Media(Parcel in) {
            url = in.readString();
            mime = in.readString();
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(mime);
        }
    }

    /** What a click does: its type and target URL. */
    public static class Action implements Parcelable {
        @SerializedName("type")
        private String type;

        @SerializedName("url")
        private String url;

        /**
         * Fields are read in the order writeToParcel writes them, type then url.
         */
        protected Action(Parcel in) {
            type = in.readString();
            url = in.readString();
        }

        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel in) {
                return new Action(in);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(url);
        }
    }

    /** The reward a rewarded ad grants. */
    public static class Reward implements Parcelable {
        @SerializedName("name")
        private String name;

        @SerializedName("amount")
        private int amount;

        /**
         * The string is read before the int, matching writeToParcel. A reorder would misread the
         * parcel.
         */
        protected Reward(Parcel in) {
            name = in.readString();
            amount = in.readInt();
        }

        public static final Creator<Reward> CREATOR = new Creator<Reward>() {
            @Override
            public Reward createFromParcel(Parcel in) {
                return new Reward(in);
            }

            @Override
            public Reward[] newArray(int size) {
                return new Reward[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(amount);
        }
    }
}
