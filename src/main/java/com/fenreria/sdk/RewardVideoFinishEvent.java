/*
 * Analytics event whose getEvent and getModule return fixed names. It carries source, cri, play
 * seconds, place and sid fields, which Gson writes under the names given in their SerializedName
 * annotations.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoFinishEvent extends AnalyticsEvent {
    @SerializedName("source")
    private String source;
    @SerializedName("cri")
    private String cri;
    @SerializedName("play_seconds")
    private long playSeconds;
    @SerializedName("place")
    private String place;
    @SerializedName("sid")
    private String sid;

    public RewardVideoFinishEvent(String source, String cri, long playSeconds, String place, String sid) {
        this.source = source;
        this.cri = cri;
        this.playSeconds = playSeconds;
        this.place = place;
        this.sid = sid;
    }

    @Override
    public String getEvent() {
        return "rewardVideoFinish";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }
}
