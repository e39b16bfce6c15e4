package com.fenreria.sdk;

/**
 * Hands a response to a ResultListener: the parsed body on success; on failure the HTTP code and
 * body, or -1000 when the request never got a response.
 */
class ResponseDelegate {
    static final int TRANSPORT_ERROR = -1000;
    /**
     * Used when a body arrived but the parser threw. It can never be an HTTP status, so listeners
     * can tell the two apart.
     */
    static final int PARSE_ERROR = -1;
    private final ResponseParser parser;
    private final ResultListener listener;

    ResponseDelegate(ResponseParser parser, ResultListener listener) {
        this.parser = parser;
        this.listener = listener;
    }

    void onBody(String body) {
        Object result;
        try {
            result = parser.parse(body);
        } catch (Exception e) {
            listener.onError(PARSE_ERROR, body, "parse error: " + e.getMessage());
            return;
        }
        // Called outside the try, so an exception from the listener is not reported as a parse
        // error.
        listener.onResult(result);
    }

    void onError(HttpUtil.HttpResponse response, Throwable throwable) {
        if (response == null) {
            listener.onError(TRANSPORT_ERROR, null, throwable != null ? throwable.toString() : null);
        } else {
            // The message carries only the code, e.g. "http 404". The body is passed as a String.
            listener.onError(response.code, (String) response.body, "http " + response.code);
        }
    }
}
