package app.reward;

/**
 * Load and show outcomes of one rewarded ad unit.
 */
interface RewardedAdCallback {
    void onLoaded(AdUnit adUnit);

    void onLoadResult(AdUnit adUnit, RewardedError error);

    /**
     * RewardedAd treats a null error or the success code as a successful show.
     */
    void onShowResult(AdUnit adUnit, RewardedError error);
}
