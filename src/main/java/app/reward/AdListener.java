/*
 * Callbacks for one ad unit: a click, a failure with error details, and a load.
 */
package app.reward;

import fenreria.AdErrorInfo;
import fenreria.AdUnit;

public interface AdListener {

    void onAdClicked(AdUnit adUnit);

    void onAdFailed(AdUnit adUnit, AdErrorInfo error);

    void onAdLoaded(AdUnit adUnit, AdErrorInfo error);
}
