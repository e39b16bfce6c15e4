/*
 * Represents one parsed ad, made of its asset entries and its click link, mapped from JSON by Gson
 * and Parcelable for handing between components. parseAdObject builds a Gson with underscore field
 * naming and passes the parsed tree and URL to AdResponseAdapter, and toJson writes an object back
 * out. Only the link crosses a Parcel, so an ad rebuilt from a parcel has null assets and the JSON
 * form is needed to carry them. Explicit @SerializedName names take precedence over the naming
 * policy.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AdObject implements Parcelable {
    @SerializedName("assets")
    private AdData[] assets;

    protected AdObject(Parcel in) {
        // Subclasses built by Gson pass null and get their fields from the JSON.
        if (in == null) {
            return;
        }
        // The class loader lets readParcelable find AdLink.CREATOR, and this single read mirrors
        // the single writeParcelable in writeToParcel.
        link = in.readParcelable(AdLink.class.getClassLoader());
    }

    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    public AdData[] getAssets() {
        return assets;
    }

    @SerializedName("link")
    private AdLink link;

    public AdLink getLink() {
        return link;
    }

    /**
     * The base class always reports valid and closable; subclasses may override both.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Whether the user may close the ad before it ends.
     */
    public boolean isClosable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Assets are not written, so a parcelled ad loses them. A null link is recorded as such,
        // and readParcelable returns null for it.
        dest.writeParcelable(link, flags);
    }

    public static AdObject parseAdObject(String json, String url) {
        try {
            // A new Gson is built on every call, and the underscore policy only affects fields
            // without @SerializedName, such as any a subclass declares.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            JsonElement root = JsonParser.parseString(json);
            return AdResponseAdapter.parseAdResponse(gson, root, url);
        } catch (Exception e) {
            // Every failure, whether malformed JSON or an exception from the adapter, is printed
            // and turned into null, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(AdObject object) {
        if (object == null) {
            return null;
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try {
            // toJsonTree uses the object's runtime class, so a subclass's own fields are written
            // alongside assets and link.
            return gson.toJsonTree(object).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "AdObject(assets=" + Arrays.deepToString(this.getAssets()) + ", link=" + this.getLink() + ")";
    }

    public static class AdLink implements Parcelable {
        /**
         * Used by Gson, so the field initializers (analytic = true) apply to parsed links.
         */
        AdLink() {
        }

        protected AdLink(Parcel in) {
            // Read order must match writeToParcel field for field, and each boolean travels as one
            // byte where nonzero means true.
            url = in.readString();
            landingType = in.readInt();
            trusted = in.readByte() != 0;
            // checkInstall is optional; a null written by writeParcelable reads back as null here.
            checkInstall = in.readParcelable(CheckInstall.class.getClassLoader());
            analytic = in.readByte() != 0;
            marketUrl = in.readString();
            openType = in.readInt();
        }

        public static final Creator<AdLink> CREATOR = new Creator<AdLink>() {
            @Override
            public AdLink createFromParcel(Parcel in) {
                return new AdLink(in);
            }

            @Override
            public AdLink[] newArray(int size) {
                return new AdLink[size];
            }
        };

        @SerializedName("url")
        private String url;

        @SerializedName("landingtype")
        private int landingType;

        @SerializedName("trusted")
        private boolean trusted;

        @SerializedName("check_install")
        private CheckInstall checkInstall;

        /**
         * A JSON link that omits the key keeps true, and only an explicit false turns it off.
         */
        @SerializedName("analytic")
        private boolean analytic = true;

        @SerializedName("market_url")
        private String marketUrl;

        @SerializedName("open_type")
        private int openType;

        public String getMarketUrl() {
            return marketUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public int getOpenType() {
            return openType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(landingType);
            dest.writeByte((byte) (trusted ? 1 : 0));
            dest.writeParcelable(checkInstall, flags);
            dest.writeByte((byte) (analytic ? 1 : 0));
            dest.writeString(marketUrl);
            dest.writeInt(openType);
        }

        public static class CheckInstall implements Parcelable {
            protected CheckInstall(Parcel in) {
                // Reads package name, timeout and frequency in the order writeToParcel writes
                // them.
                packageName = in.readString();
                timeout = in.readInt();
                freq = in.readInt();
            }

            public static final Creator<CheckInstall> CREATOR = new Creator<CheckInstall>() {
                @Override
                public CheckInstall createFromParcel(Parcel in) {
                    return new CheckInstall(in);
                }

                @Override
                public CheckInstall[] newArray(int size) {
                    return new CheckInstall[size];
                }
            };

            @SerializedName("package_name")
            private String packageName;

            @SerializedName("timeout")
            private int timeout;

            @SerializedName("freq")
            private int freq;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(packageName);
                dest.writeInt(timeout);
                dest.writeInt(freq);
            }
        }
    }
}
