package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Container for the ad asset types below; only AssetImages and AssetImage carry fields and
 * Parcelable support.
 */
public abstract class AdData {

    public static class AssetImages implements Parcelable {
        @SerializedName("images")
        private AssetImage[] images;

        /**
         * Reads back the array written by writeTypedArray in writeToParcel; both sides must use
         * the same element CREATOR.
         */
        protected AssetImages(Parcel in) {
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
            dest.writeTypedArray(images, flags);
        }

        @Override
        public String toString() {
            // deepToString prints each element through AssetImage.toString and prints "null" for a
            // null array.
            return "AdAsset.Images(images=" + Arrays.deepToString(this.getImages()) + ")";
        }
    }

    /**
     * One image with its pixel size; the JSON keys are "url", "w" and "h".
     */
    public static class AssetImage implements Parcelable {
        /**
         * Field order must match writeToParcel exactly (url, width, height); a mismatch shifts
         * every later read.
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


    public static abstract class TextComponent {
    }

    public static abstract class ImageAssetBase {
    }

    public static abstract class DataAsset {
    }

    public static abstract class ButtonComponent {
    }

    public static abstract class HtmlAsset {
    }

    public static abstract class VideoComponent {
    }

    public static abstract class TimeCountComponent {
    }

    public static abstract class AvatarComponent {
    }
}
