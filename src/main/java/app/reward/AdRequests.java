/*
 * Builds the two signed POST requests to the ad service. The rewarded request sends a JSON body
 * and is parsed by a ResponseParser for AdItem with the key "data". The preload request sends form
 * fields and is parsed as EmptyBaseAd. Each returns its RequestHandle so the caller can cancel it.
 */
package app.reward;

import android.text.TextUtils;

import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.EmptyBaseAd;
import com.fenreria.sdk.HttpRequestBuilder;
import com.fenreria.sdk.RequestHandle;
import com.fenreria.sdk.ResponseParser;
import com.fenreria.sdk.ResultListener;
import com.fenreria.sdk.SignedRequests;

abstract class AdRequests {

    public static RequestHandle createRewardedRequest(String accessId, ResultListener listener) {
        HttpRequestBuilder builder = new HttpRequestBuilder("https://apia.fenreria.global/advert/rewarded_video");
        builder.put("source", "self");
        // wid is sent only when accessId parses as an int. A non-numeric id such as "abc" is
        // dropped silently, and the request goes out without it.
        if (!TextUtils.isEmpty(accessId)) {
            try {
                builder.put("wid", Integer.parseInt(accessId));
            } catch (Exception ignored) {
            }
        }

        return SignedRequests.postRaw(builder.getUrl(), builder.toJsonObject().toString(), new ResponseParser(AdItem.class, "data"), listener);
    }

    public static RequestHandle createPreloadRequest(String accessId, ResultListener listener) {
        HttpRequestBuilder builder = new HttpRequestBuilder("https://apia.fenreria.global/advert/preload");
        if (!TextUtils.isEmpty(accessId)) {
            try {
                builder.put("wid", Integer.parseInt(accessId));
            } catch (Exception ignored) {
            }
        }

        // Unlike the rewarded request, this one has no "source" field and sends its fields as a
        // form map.
        return SignedRequests.postForm(builder.getUrl(), builder.toStringMap(), new ResponseParser(EmptyBaseAd.class), listener);
    }
}
