package com.fenreria.sdk;

public class RewardVideoLoadEvent extends BaseEvent {
    /**
     * Serialized keys differ from field names, e.g. placementId is written as "wid".
     */
    @j4.c_2("wid")
    private String placementId;
    @j4.c_2("result")
    private Result result;

    public RewardVideoLoadEvent(String placementId, Result result) {
        this.placementId = placementId;
        this.result = result;
    }

    @Override
    public String getEventName() {
        return "rewardVideoLoad";
    }

    @Override
    public String getTrackerName() {
        return "adflysdk_rewarded_video";
    }

    public static class Result {
        @j4.c_2("success")
        private boolean success;
        @j4.c_2("error")
        private int error;
        @j4.c_2("msg")
        private String msg;
        @j4.c_2("duration")
        private float duration;

        /**
         * Duration is taken in milliseconds and stored as seconds, e.g. 2500 becomes 2.5.
         */
        public Result(boolean success, int error, String msg, long duration) {
            this.success = success;
            this.error = error;
            this.msg = msg;
            this.duration = (float) (duration / 1000.0);
        }
    }
}
