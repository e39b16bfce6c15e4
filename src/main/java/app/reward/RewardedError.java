package app.reward;

import fenreria.AdErrorInfo;

/**
 * The rewarded ad's errors: the codes of AdError under the names the rewarded ad uses.
 */
class RewardedError extends AdError {
    /**
     * Built from a raw code and message; RewardedAd compares show results against this code.
     */
    public static final RewardedError REWARD_AD_SHOW_SUCCESS = new RewardedError(0, "success");
    /**
     * Each of these reuses an AdError code under the rewarded ad's name.
     */
    public static final RewardedError LOAD_TIMEOUT = new RewardedError(TIMEOUT);
    public static final RewardedError AD_EXPIRED = new RewardedError(INVALID_AD);
    public static final RewardedError SDK_NOT_READY = new RewardedError(NOT_INITIALIZED);

    public RewardedError(int code, String message) {
        super(code, message);
    }

    public RewardedError(AdErrorInfo errorInfo) {
        super(errorInfo);
    }

    public String getMessage() {
        return getErrorMessage();
    }
}
