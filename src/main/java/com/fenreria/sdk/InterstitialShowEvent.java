/*
 * Builds the analytics event for a finished interstitial show. It carries the widget id and a
 * ShowResult whose fields serialize under the short JSON names.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Event reported when an interstitial show finishes, holding the widget id and its result.
 */
public class InterstitialShowEvent extends AnalyticsEvent {
    @Override
    public String getModule() {
        return "adflysdk_interstitial";
    }

    @Override
    public String getEvent() {
        return "show";
    }

    public static class ShowResult {
        @SerializedName("success")
        private boolean success;

        @SerializedName("error")
        private int errorCode;

        @SerializedName("msg")
        private String message;

        @SerializedName("duration")
        private float durationSeconds;

        public ShowResult(boolean success, int errorCode, String message, long durationMs) {
            this.success = success;
            this.errorCode = errorCode;
            this.message = message;
            // Milliseconds become fractional seconds: 1500 ms gives 1.5.
            this.durationSeconds = (float)((double)durationMs / 1000);
        }
    }

    @SerializedName("wid")
    private String widgetId;

    @SerializedName("result")
    private ShowResult result;

    public InterstitialShowEvent(String widgetId, ShowResult result) {
        this.widgetId = widgetId;
        this.result = result;
    }
}
