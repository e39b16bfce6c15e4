/*
 * Carries an ad item across an Android Parcel and rebuilds it on the other side. The constructor
 * reads values in exactly the order writeToParcel writes them. Nested objects are flattened to one
 * string each and rebuilt on read: impression as its URL, trackers as Gson JSON, extras as JSON
 * text and adObject through AdObject.toJson. isReady adds the adObject checks in front of the
 * parent's readiness test.
 */
package com.fenreria.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class AdInfoParcel extends AdItem {

    /**
     * Android uses this creator to rebuild single items and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AdInfoParcel> CREATOR = new Parcelable.Creator<AdInfoParcel>() {
        @Override
        public AdInfoParcel createFromParcel(Parcel in) {
            return new AdInfoParcel(in);
        }
        @Override
        public AdInfoParcel[] newArray(int size) {
            return new AdInfoParcel[size];
        }
    };

    /**
     * Any field added, removed or moved here must be mirrored in writeToParcel, otherwise every
     * later read is shifted by one slot.
     */
    protected AdInfoParcel(Parcel in) {
        id = in.readString();
        type = in.readString();
        styleId = in.readString();
        sid = in.readString();
        placementId = in.readString();
        // Only the URL of the impression is written, so the rebuilt ClickTemplate holds nothing
        // but that URL.
        String impressionUrl = in.readString();
        if (impressionUrl != null) {
            impression = new ClickTemplate();
            impression.setUrl(impressionUrl);
        }
        // A null string means no trackers were written, and the field is then left unset.
        String trackersJson = in.readString();
        if (trackersJson != null) {
            trackers = new Gson().fromJson(trackersJson, TrackerItem[].class);
        }
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
        clickUrl = in.readString();
        buttonText = in.readString();
        packageName = in.readString();
        timestamp = in.readLong();

        String _meta = in.readString();
        if (_meta != null) {
            extras = JsonParser.parseString(_meta).getAsJsonObject();
        }

        // The nested arrays and parcelables use the same order and class loaders that
        // writeToParcel's write calls pair with.
        assets = in.createTypedArray(Asset.CREATOR);
        trackingUrls = in.createStringArray();
        media = in.readParcelable(Media.class.getClassLoader());
        action = in.readParcelable(Action.class.getClassLoader());
        reward = in.readParcelable(Reward.class.getClassLoader());

        // adObject is written as JSON and rebuilt using the style id, so it must be read before it.
        String str = in.readString();
        if (str != null) {
            adObject = AdObject.parseAdObject(str, this.styleId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isReady() {
        // Returns false when adObject is missing or reports itself invalid, and only then asks the
        // parent.
        if (adObject == null) {
            return false;
        }
        if (!adObject.isValid()) {
            return false;
        }
        return super.isReady();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(styleId);
        dest.writeString(sid);
        dest.writeString(placementId);
        // A null string still takes its slot, so the reader's null check lines up with the next
        // value.
        dest.writeString(impression != null ? impression.getUrl() : null);
        dest.writeString(trackers != null ? new Gson().toJson(trackers) : null);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeString(clickUrl);
        dest.writeString(buttonText);
        dest.writeString(packageName);
        // The timestamp is a primitive long, so it is the one value written with no null handling.
        dest.writeLong(timestamp);

        String _meta = (extras != null) ? extras.toString() : null;
        dest.writeString(_meta);

        dest.writeTypedArray(assets, flags);
        dest.writeStringArray(trackingUrls);
        dest.writeParcelable(media, flags);
        dest.writeParcelable(action, flags);
        dest.writeParcelable(reward, flags);

        // Writing null when there is no adObject keeps the final readString in the constructor
        // aligned.
        if (adObject != null) {
            dest.writeString(AdObject.toJson(adObject));
        } else {
            dest.writeString(null);
        }
    }
}
