/*
 * Maps ad assets from JSON with Gson. A flat record holds the keys any asset can carry, and one
 * small class per asset kind maps only its own keys. Only the image-list and single-image classes
 * can also be rebuilt from a Parcel, and the rest come from JSON alone. AssetImages writes its
 * array with writeTypedArray and reads it back through AssetImage.CREATOR, so each element's
 * parcel layout is set by AssetImage.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * One entry of an ad's "assets" array, and the asset types below that an ad object's @FieldId
 * fields are read as; only AssetImages and AssetImage have Parcelable support. The union of the
 * asset fields is kept here so an ad object written back to JSON keeps its assets whole.
 */
public class AdData {
    @SerializedName("id")
    private int id;

    @SerializedName("text")
    private String text;

    @SerializedName("url")
    private String url;

    @SerializedName("w")
    private int width;

    @SerializedName("h")
    private int height;

    @SerializedName("duration")
    private int duration;

    /**
     * Nested image list for an asset whose JSON carries an "images" array; it uses the same
     * AssetImage type that the Parcelable wrapper below holds.
     */
    @SerializedName("images")
    private AssetImage[] images;

    public static class AssetImages implements Parcelable {
        @SerializedName("images")
        private AssetImage[] images;

        protected AssetImages(Parcel in) {
            // Reads back the array that writeToParcel wrote, and AssetImage's constructor rebuilds
            // each element in url, w, h order.
            images = in.createTypedArray(AssetImage.CREATOR);
        }

        public static final Creator<AssetImages> CREATOR = new Creator<AssetImages>() {
            @Override
            public AssetImages createFromParcel(Parcel in) {
                return new AssetImages(in);
            }

            @Override
            public AssetImages[] newArray(int size) {
                return new AssetImages[size];
            }
        };

        public AssetImage[] getImages() {
            return images;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null array is written as a null marker, which createTypedArray turns back into
            // null.
            dest.writeTypedArray(images, flags);
        }

        @Override
        public String toString() {
            // deepToString prints each image through AssetImage.toString and gives "null" for a
            // null array.
            return "AdAsset.Images(images=" + Arrays.deepToString(this.getImages()) + ")";
        }
    }

    public static class AssetImage implements Parcelable {
        /**
         * The reads must follow writeToParcel exactly (url, then width, then height); a mismatch
         * would shift every later value in the parcel.
         */
        protected AssetImage(Parcel in) {
            url = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        public static final Creator<AssetImage> CREATOR = new Creator<AssetImage>() {
            @Override
            public AssetImage createFromParcel(Parcel in) {
                return new AssetImage(in);
            }

            @Override
            public AssetImage[] newArray(int size) {
                return new AssetImage[size];
            }
        };

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }

        @SerializedName("w")
        private int width;

        public int getWidth() {
            return width;
        }

        @SerializedName("h")
        private int height;

        public int getHeight() {
            return height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        @Override
        public String toString() {
            return "AdAsset.Image(url=" + this.getUrl() + ", w=" + this.getWidth() + ", h=" + this.getHeight() + ")";
        }
    }


    /**
     * Each class below maps a subset of the asset keys above and has no Parcelable support, so an
     * ad holding them can only be rebuilt from JSON.
     */
    public static class TextComponent {
        @SerializedName("text")
        private String text;
    }

    public static class ImageAssetBase {
        @SerializedName("url")
        private String url;

        @SerializedName("w")
        private int width;

        @SerializedName("h")
        private int height;
    }

    public static class DataAsset {
        @SerializedName("text")
        private String text;
    }

    public static class ButtonComponent {
        @SerializedName("text")
        private String text;
    }

    public static class HtmlAsset {
        @SerializedName("text")
        private String text;
    }

    /**
     * Only the URL has a getter; duration is still mapped so it survives when the object is
     * written back to JSON.
     */
    public static class VideoComponent {
        @SerializedName("url")
        private String url;

        @SerializedName("duration")
        private int duration;

        public String getUrl() {
            return url;
        }
    }

    public static class TimeCountComponent {
        @SerializedName("duration")
        private int duration;
    }

    public static class AvatarComponent {
        @SerializedName("url")
        private String url;
    }
}
