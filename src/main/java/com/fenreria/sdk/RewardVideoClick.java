/*
 * Analytics event for a click during a rewarded video, carrying Gson-mapped fields for click area,
 * source, elapsed seconds and two identifiers, under fixed event and module names.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoClick extends AnalyticsEvent{
    @SerializedName("cri")
    private String cri;
    @SerializedName("sid")
    private String sid;
    @SerializedName("area")
    private String area;
    @SerializedName("source")
    private String source;
    @SerializedName("seconds")
    private long seconds;
    @SerializedName("place")
    private String place;

    public RewardVideoClick(ExpectedState area, String source, long seconds, String cri, String sid) {
        // Stores the enum's string value, "expected" or "non-expected", which is what the "area"
        // key serializes to.
        this.area = area.value;
        this.source = source;
        this.seconds = seconds;
        this.cri = cri;
        this.sid = sid;
    }

    @Override
    public String getEvent() {
        return "rewardVideoClickTest";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }

    public enum ExpectedState {
        EXPECTED("expected"),
        NON_EXPECTED("non-expected");

        private String value;
        ExpectedState(String value) {
            this.value = value;
        }
    }
}
