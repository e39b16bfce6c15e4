// Stand-in for Google Mobile Ads (not served): the ad source that served an ad.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    /**
     * This stub returns fixed values, while AdMob describes the adapter that actually served the
     * ad.
     */
    public String getAdSourceName() {
        return "AdMob Network";
    }

    public String getAdSourceId() {
        return "5450213213286189855";
    }

    public String getAdSourceInstanceName() {
        return "AdMob (default)";
    }

    public String getAdSourceInstanceId() {
        return "0";
    }
}
