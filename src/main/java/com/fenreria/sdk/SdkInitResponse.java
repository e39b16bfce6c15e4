/*
 * Analytics event recording how SDK initialization ended, with its success flag, status, message
 * and raw response written under the names given by SerializedName.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Tracking event reporting the result of SDK initialization.
 */
public class SdkInitResponse extends AnalyticsEvent {

    @SerializedName("success")
    private boolean success;

    @SerializedName("status")
    private int status;

    @SerializedName("msg")
    private String msg;

    @SerializedName("response")
    private String response;

    public SdkInitResponse(boolean success, int status, String msg, String response) {
        this.success = success;
        this.status = status;
        this.msg = msg;
        this.response = response;
    }

    /**
     * Fixed event and module names under which every instance is reported.
     */
    @Override
    public String getEvent() {
        return "sdkInitialization";
    }

    @Override
    public String getModule() {
        return "adflysdk_rewarded_video";
    }
}
