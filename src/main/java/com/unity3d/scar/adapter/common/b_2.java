/*
 * Builds GMA-domain errors for the ad adapter: each static factory picks one c_2 error code and a
 * message, then passes them with their format arguments to the m_2 parent constructor. Factories
 * that take an s5.c_2 pass its c() and d() values ahead of the message as arguments. b passes no
 * arguments, and e passes only the message.
 */
package com.unity3d.scar.adapter.common;

public class b_2 extends m_2 {

    public b_2(c_2 code, String message, Object... args) {
        super(code, message, args);
    }

    public b_2(c_2 code, Object... args) {
        super(code, null, args);
    }

    public static b_2 a(s5.c_2 adInfo) {
        String message = String.format("Cannot show ad that is not loaded for placement %s", adInfo.c());

        // The message is passed twice: once as the error message and again as the last format
        // argument, after adInfo.c() and adInfo.d().
        return new b_2(c_2.AD_NOT_LOADED_ERROR, message, adInfo.c(), adInfo.d(), message);
    }

    public static b_2 g(s5.c_2 adInfo) {
        String message = String.format("Missing queryInfoMetadata for ad %s", adInfo.c());

        return new b_2(c_2.QUERY_NOT_FOUND_ERROR, message, adInfo.c(), adInfo.d(), message);
    }

    public static b_2 b(String message) {
        // SCAR_UNSUPPORTED carries an empty argument array, so only the message describes it.
        return new b_2(c_2.SCAR_UNSUPPORTED, message, new Object[0]);

    }

    public static b_2 c(s5.c_2 adInfo, String errorMessage) {
        return new b_2(c_2.INTERNAL_LOAD_ERROR, errorMessage, adInfo.c(), adInfo.d(), errorMessage);
    }

    public static b_2 d(s5.c_2 adInfo, String errorMessage) {
        return new b_2(c_2.INTERNAL_SHOW_ERROR, errorMessage, adInfo.c(), adInfo.d(), errorMessage);
    }

    public static b_2 e(String message) {
        return new b_2(c_2.INTERNAL_SIGNALS_ERROR, message, message);
    }

    @Override
    public String getDomain() {
        // The domain is fixed as "GMA" for every error built by this class.
        return "GMA";
    }

    public static b_2 f(String placementId, String requestId, String message) {
        return new b_2(c_2.NO_AD_ERROR, message, placementId, requestId, message);
    }
}
