/*
 * Analytics event for a rewarded video load, serialized by Gson under short field names and
 * identified by fixed event and module strings.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoLoadEvent extends AnalyticsEvent {
    @SerializedName("wid")
    private String placementId;
    @SerializedName("result")
    private Result result;

    public RewardVideoLoadEvent(String placementId, Result result) {
        this.placementId = placementId;
        this.result = result;
    }

    @Override
    public String getEvent() {
        return "rewardVideoLoad";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }

    public static class Result {
        @SerializedName("success")
        private boolean success;
        @SerializedName("error")
        private int error;
        @SerializedName("msg")
        private String msg;
        @SerializedName("duration")
        private float duration;

        /**
         * duration arrives in milliseconds and is stored as seconds, e.g. 1500 becomes 1.5f.
         */
        public Result(boolean success, int error, String msg, long duration) {
            this.success = success;
            this.error = error;
            this.msg = msg;
            this.duration = (float) (duration / 1000.0);
        }
    }
}
