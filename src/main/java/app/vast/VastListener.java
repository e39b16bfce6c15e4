/*
 * Receives lifecycle notifications for a VAST ad shown in a VastActivity, covering display,
 * completion, dismissal, failure and clicks; every method except the failure one also receives the
 * activity.
 */
package app.vast;

import com.explorestack.iab.vast.activity.VastActivity;

import common.ClickCallback;
import errors.VastError;

public interface VastListener {

    void onVastShown(VastActivity vastActivity, VastAd vastAd);

    void onVastComplete(VastActivity vastActivity, VastAd vastAd);

    /**
     * isComplete tells the listener whether playback had completed when the ad was dismissed.
     */
    void onVastDismiss(VastActivity vastActivity, VastAd vastAd, boolean isComplete);

    void onVastShowFailed(VastAd vastAd, VastError error);

     void onVastClick(
             VastActivity activity,
             VastAd vastAd,
             ClickCallback clickTarget,
             String url
     );
}
