/*
 * Implements the AdLoaderFactory hooks by sending requests through AdRequests and turning their
 * results into callback calls. preload always ends in a failure callback, NO_FILL when the request
 * succeeds. load and loadWithCache send the same rewarded request and run the same validation.
 * They hand a VideoAd to the callback only for a valid item of type "ssp" whose ad object yields a
 * video. Each method returns the request handle wrapped as a Cancellable so the caller can abort
 * the request.
 */
package app.reward;

import android.util.Log;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.EmptyBaseAd;
import com.fenreria.sdk.RequestHandle;
import com.fenreria.sdk.ResultListener;
import com.fenreria.sdk.RewardedVideo1AdObject;
import com.fenreria.sdk.RewardedVideo2AdObject;
import com.fenreria.sdk.RewardedVideo3AdObject;
import com.fenreria.sdk.RewardedVideo4AdObject;
import com.fenreria.sdk.RewardedVideoAdObject;

import videoad.AdLoaderFactory;
import videoad.Cancellable;
import videoad.FailureCallback;
import videoad.LoadCallback;
import videoad.VideoAd;

import java.util.List;

public class RewardedVideoFetcher implements AdLoaderFactory {

    /**
     * Adapts the request handle to the Cancellable that the factory methods return, and forwards
     * cancel unchanged.
     */
    private static class CancellableRequest implements Cancellable {

        private final RequestHandle request;

        public CancellableRequest(RequestHandle request) {
            this.request = request;
        }

        @Override
        public void cancel() {
            request.cancel();
        }
    }

    /**
     * The video of each known rewarded ad type; null for other types.
     */
    private static AdData.VideoComponent getVideo(AdObject adObject) {
        if (adObject instanceof RewardedVideoAdObject) {
            return ((RewardedVideoAdObject) adObject).getVideo();
        } else if (adObject instanceof RewardedVideo1AdObject) {
            return ((RewardedVideo1AdObject) adObject).getVideo();
        } else if (adObject instanceof RewardedVideo2AdObject) {
            return ((RewardedVideo2AdObject) adObject).getVideo();
        } else if (adObject instanceof RewardedVideo3AdObject) {
            return ((RewardedVideo3AdObject) adObject).getVideo();
        } else if (adObject instanceof RewardedVideo4AdObject) {
            return ((RewardedVideo4AdObject) adObject).getVideo();
        }

        return null;
    }

    @Override
    public Cancellable preload(String wid, final FailureCallback callback) {
        RequestHandle requestHandle = AdRequests.createPreloadRequest(wid, new ResultListener() {

            @Override
            public void onError(int errorCode, String errorBody, String errorMessage) {
                // Error mapping: -1000 becomes 5003, the no-fill code. A positive code is kept,
                // with the response body as the message. Zero or any other negative code becomes
                // 5005. For example, 404 stays 404 with its body, while -1 becomes 5005 "Request
                // Error: -1".
                AdError error = errorCode == -1000 ? new AdError(5003, "Request Error: " + errorCode)
                        : errorCode > 0 ? new AdError(errorCode, errorBody) : new AdError(5005, "Request Error: " + errorCode);

                callback.onFailure(error);
            }

            @Override
            public void onResult(Object result) {
                // The result is cast to the type the preload parser was built for. Any other type
                // would throw a ClassCastException here.
                handleEmpty((EmptyBaseAd) result);
            }

            public void handleEmpty(EmptyBaseAd itemAd) {
                // The preload answer carries no ad, so the preload ends as a no-fill and the
                // loader moves on to its next request.
                callback.onFailure(AdError.NO_FILL);
            }
        });

        return new CancellableRequest(requestHandle);
    }

    @Override
    public Cancellable load(String wid, final LoadCallback callback) {
        RequestHandle requestHandle = AdRequests.createRewardedRequest(wid, new ResultListener() {

            @Override
            public void onError(int errorCode, String errorBody, String errorMessage) {
                Log.e("FenreRia", "RewardedVideoAdFetcher, onFailed: " + errorCode + ", " + errorMessage);

                // Same mapping as in preload. The difference is that this path logs the raw code
                // and message first.
                AdError error = errorCode == -1000 ? new AdError(5003, "Request Error: " + errorCode)
                        : errorCode > 0 ? new AdError(errorCode, errorBody) : new AdError(5005, "Request Error: " + errorCode);
                callback.onFailure(error);
            }

            @Override
            public void onResult(Object result) {
                handleResult((AdItem) result);
            }

            public void handleResult(AdItem adItem) {
                // The checks run in order, and the first one that fails logs and reports a 5003
                // error. They are: a missing or invalid item, a type other than "ssp", no ad
                // object, then no video.
                if (adItem == null || !adItem.isValid()) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, Data format is not standardized");

                    AdError error = new AdError(5003, "Data format is not standardized");
                    callback.onFailure(error);
                    return;
                }

                // The constant goes first so that a null type fails the check instead of throwing.
                if (!"ssp".equals(adItem.getType())) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, Data format is not standardized");

                    AdError error = new AdError(5003, "Data format is not standardized");
                    callback.onFailure(error);
                    return;
                }

                AdObject adObject = adItem.getAdObject();
                if (adObject == null) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, Data format is not standardized");

                    AdError error = new AdError(5003, "Data format is not standardized");
                    callback.onFailure(error);
                    return;
                }

                // getVideo returns null for ad object classes it does not list, so those objects
                // also end here with "video is null".
                AdData.VideoComponent video = getVideo(adObject);
                if (video == null) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, video is null");

                    AdError error = new AdError(5003, "video is null");
                    callback.onFailure(error);
                    return;
                }
                // Success path: the VideoAd keeps both the whole item and the extracted video.
                callback.onLoaded(new VideoAd(adItem, video));
            }
        });

        // The request is already sent at this point, and cancelling only stops it through the
        // handle.
        return new CancellableRequest(requestHandle);
    }

    @Override
    public Cancellable loadWithCache(String wid, List adPendingData, final LoadCallback callback) {
        RequestHandle requestHandle = AdRequests.createRewardedRequest(wid, new ResultListener() {

            @Override
            public void onError(int errorCode, String errorBody, String errorMessage) {
                Log.e("FenreRia", "RewardedVideoAdFetcher, onFailed: " + errorCode + ", " + errorMessage);

                AdError error = errorCode == -1000 ? new AdError(5003, "Request Error: " + errorCode)
                        : errorCode > 0 ? new AdError(errorCode, errorBody) : new AdError(5005, "Request Error: " + errorCode);
                callback.onFailure(error);
            }

            @Override
            public void onResult(Object result) {
                handleResult((AdItem) result);
            }

            public void handleResult(AdItem adItem) {
                // Same validation order and 5003 errors as in load. Changes to one copy must be
                // mirrored in the other.
                if (adItem == null || !adItem.isValid()) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, Data format is not standardized");

                    AdError error = new AdError(5003, "Data format is not standardized");
                    callback.onFailure(error);
                    return;
                }

                if (!"ssp".equals(adItem.getType())) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, Data format is not standardized");

                    AdError error = new AdError(5003, "Data format is not standardized");
                    callback.onFailure(error);
                    return;
                }

                AdObject adObject = adItem.getAdObject();
                if (adObject == null) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, Data format is not standardized");

                    AdError error = new AdError(5003, "Data format is not standardized");
                    callback.onFailure(error);
                    return;
                }

                AdData.VideoComponent video = getVideo(adObject);
                if (video == null) {
                    Log.e("FenreRia", "RewardedVideoAdFetcher, video is null");

                    AdError error = new AdError(5003, "video is null");
                    callback.onFailure(error);
                    return;
                }
                callback.onLoaded(new VideoAd(adItem, video));
            }
        });

        return new CancellableRequest(requestHandle);
    }
}
