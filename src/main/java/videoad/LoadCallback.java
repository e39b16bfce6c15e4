/*
 * Receives either the loaded ad or the error info for one load request.
 */
package videoad;

import fenreria.AdErrorInfo;

public interface LoadCallback {
    void onLoaded(LoadedAd ad);
    void onFailure(AdErrorInfo error);
}
