/*
 * Builds and sends the SDK init call: app key, a random 6-character nonce, the current time in
 * milliseconds, device and OS data and the language are posted as a form to a fixed endpoint. The
 * form is signed with the secret key through SignedRequests, and the response is parsed as AdCore
 * for the listener.
 */
package com.fenreria.sdk;

import android.os.Build;

import java.util.Locale;

public abstract class SdkInitRequest {

    public static RequestHandle sendInitRequest(String appKey,
                                                String secKey,
                                                String adId,
                                                ResultListener listener) {

        final HttpRequestBuilder builder = new HttpRequestBuilder("https://api.vendor.example/api/ig/sdk/init");
        builder.put("appKey", appKey);
        builder.put("nonce", RandomStrings.generate(6));
        builder.put("timestamp" , System.currentTimeMillis());
        // The same adId fills both deviceId and advertiserId.
        builder.put("deviceId", adId);
        builder.put("sdkVersion", "2.1");
        builder.put("advertiserId", adId);
        // Prefixes the Android release string, giving "android_" followed by it.
        builder.put("os", "android_" + Build.VERSION.RELEASE);
        builder.put("language", Locale.getDefault().getLanguage());

        return SignedRequests.postSignedForm(builder.getUrl(),
                                  builder.toStringMap(),
                                  secKey,
                                  new ResponseParser(AdCore.class),
                                  listener);
    }
}
