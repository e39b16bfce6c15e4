package app.reward;

import fenreria.AdErrorInfo;

import videoad.VideoAdError;

/**
 * Ad errors with a numeric code and message. The constants fix the codes listed below.
 */
public class AdError extends VideoAdError {

    /*
        5001 => timeout
        5002 => Ad invalid
        5003 => Not fill
        5010 => sdk is not initialize finished
        5011 => Invalid UnitId
     */
    public static final AdError TIMEOUT = new AdError(5001, "Ad timeout");
    public static final AdError INVALID_AD = new AdError(5002, "Ad invalid");
    public static final AdError NO_FILL = new AdError(5003, "Not fill");

    public static final AdError NOT_INITIALIZED = new AdError(5010, "sdk is not initialize finished");
    public static final AdError INVALID_UNIT_ID = new AdError(5011, "Invalid UnitId");

    // The names the interstitial uses; SUCCESS reports a show that started.
    public static final AdError SUCCESS = new AdError(0, "success");
    public static final AdError SDK_NOT_INITIALIZED = NOT_INITIALIZED;
    public static final AdError AD_UNAVAILABLE = INVALID_AD;

    public AdError(int code, String message) {
        super(code, message);
    }

    /**
     * Copies code and message from an AdErrorInfo.
     */
    public AdError(AdErrorInfo errorInfo) {
        super(errorInfo.getErrorCode(), errorInfo.getErrorMessage());
    }
}
