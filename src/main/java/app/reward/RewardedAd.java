package app.reward;

/**
 * A rewarded ad controller that reports through a RewardedAdCallback; an app's AdListener is
 * handed on as one: a loaded ad is onAdLoaded with no error, a failed load onAdLoaded with its
 * error, and a failed show onAdFailed.
 */
interface RewardedAd extends AdController {
    void setCallback(RewardedAdCallback callback);

    @Override
    default void setListener(final AdListener listener) {
        // A null listener clears the callback instead of wrapping null.
        setCallback(listener == null ? null : new RewardedAdCallback() {
            @Override
            public void onLoaded(AdUnit adUnit) {
                // Both load outcomes end in onAdLoaded, where a null error marks a successful
                // load.
                listener.onAdLoaded(adUnit, null);
            }

            @Override
            public void onLoadResult(AdUnit adUnit, RewardedError error) {
                listener.onAdLoaded(adUnit, error);
            }

            @Override
            public void onShowResult(AdUnit adUnit, RewardedError error) {
                // A show with a null error or the success code never reaches the listener, so only
                // real failures call onAdFailed.
                if (error != null && error.getErrorCode() != RewardedError.REWARD_AD_SHOW_SUCCESS.getErrorCode()) {
                    listener.onAdFailed(adUnit, error);
                }
            }
        });
    }
}
