/*
 * Callbacks through which a handler reports a loaded ad, a load result with error info, and the
 * outcome of a show.
 */
package app.ads;

import fenreria.Ad;
import fenreria.AdErrorInfo;

public interface AdListener {

    void onLoaded(Ad ad);

    void onLoadResult(Ad ad, AdErrorInfo errorInfo);

    void onShowResult(Ad interstitialAd, AdErrorInfo errorInfo);
}
