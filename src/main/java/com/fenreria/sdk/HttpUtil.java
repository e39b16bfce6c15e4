/*
 * Sends one HTTP request built by HttpRequestBuilder and wraps the status, headers and body in an
 * HttpResponse. Each public call passes the method, body and content type to send, which publishes
 * the open connection so cancel can disconnect it from another thread. Buffered calls read and
 * close everything inside send. get leaves the stream open for the caller, who must close the
 * result.
 */
package com.fenreria.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's HTTP client over HttpURLConnection. Posts and execute() read the whole body; get()
 * hands the body on as a stream.
 */
public class HttpUtil {
    private final HttpRequestBuilder request;
    private volatile HttpURLConnection connection;
    /**
     * This flag is set by cancel and checked at the start of send, so a request cancelled before
     * it opens a connection fails with an IOException.
     */
    private volatile boolean cancelled;

    private HttpUtil(HttpRequestBuilder request) {
        this.request = request;
    }

    public HttpResponse postBody() throws IOException {
        return send("POST", request.body, null, true);
    }

    public HttpResponse postForm() throws IOException {
        StringBuilder form = new StringBuilder();
        String[] params = request.formParams != null ? request.formParams : new String[0];
        // Params are taken in pairs, and an odd trailing name is dropped: with ("a", "1", "b") the
        // form is "a=1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as empty: ("a", null) gives "a=". Both name and value are
            // URL-encoded as UTF-8.
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1] != null ? params[i + 1] : "", "UTF-8"));
        }
        return send("POST", form.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded", true);
    }

    public HttpResponse get() throws IOException {
        return send("GET", null, null, false);
    }

    /**
     * A POST when a body was set, else a GET; the body is read in full.
     */
    public HttpResponse execute() throws IOException {
        return send(request.body != null ? "POST" : "GET", request.body, null, true);
    }

    /**
     * Aborts a request that has not answered yet.
     */
    public void cancel() {
        // The flag is set before the disconnect, so a send that has not yet opened a connection
        // still throws. A connection already in flight is disconnected, which makes its pending
        // read or write fail.
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private HttpResponse send(String method, byte[] body, String contentType, boolean buffered) throws IOException {
        if (cancelled) {
            throw new IOException("canceled");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        // The connection is published here so a concurrent cancel can reach it.
        connection = conn;
        conn.setRequestMethod(method);
        conn.setConnectTimeout(request.timeout);
        conn.setReadTimeout(request.timeout);
        conn.setInstanceFollowRedirects(true);
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            conn.setDoOutput(true);
            // The exact length is known, so the body streams without buffering and the
            // Content-Length header is set to it.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        int status = conn.getResponseCode();
        // HttpURLConnection's getInputStream throws for statuses of 400 and above. Reading the
        // error stream instead returns those responses as results with their bodies.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        // The error stream can be null when the server sends no body; an empty stream keeps later
        // reads uniform.
        if (in == null) {
            in = new ByteArrayInputStream(new byte[0]);
        }
        Map<String, List<String>> headers = conn.getHeaderFields();
        // This is -1 when the server gave no Content-Length.
        long length = conn.getContentLengthLong();
        if (!buffered) {
            // The caller now owns the body stream: a later cancel() must not close it.
            connection = null;
            return new HttpResponse(status, headers, null, in, length);
        }
        try {
            byte[] data = IoUtils.readBytes(in);
            // The body is decoded as UTF-8 whatever charset the headers name; the raw bytes are
            // kept for getBody.
            return new HttpResponse(status, headers, data, new String(data, "UTF-8"), length);
        } finally {
            // The finally block runs even when reading fails, so the stream is closed and the
            // connection released either way.
            IoUtils.closeQuietly(in);
            conn.disconnect();
        }
    }

    public static class HttpResponse extends HttpResult {
        HttpResponse(int statusCode, Map<String, List<String>> headers, byte[] data, Object body, long contentLength) {
            super(statusCode, headers, data, body, contentLength);
        }
    }

    public static class HttpRequestBuilder {
        private final String url;
        /**
         * Insertion order is kept when headers are sent, and putting the same name twice replaces
         * the earlier value.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private byte[] body;
        private String[] formParams;
        /**
         * The same millisecond value is used for both the connect timeout and the read timeout.
         */
        private int timeout = 30000;

        public HttpRequestBuilder(String url) {
            this.url = url;
        }

        public HttpRequestBuilder body(byte[] body) {
            this.body = body;
            return this;
        }

        public HttpRequestBuilder setBody(byte[] body) {
            return body(body);
        }

        public HttpRequestBuilder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequestBuilder addHeader(String name, String value) {
            return header(name, value);
        }

        /**
         * Names and values alternate: name0, value0, name1, value1, …
         */
        public HttpRequestBuilder formParams(String... params) {
            this.formParams = params;
            return this;
        }

        public HttpRequestBuilder timeout(int timeoutMs) {
            this.timeout = timeoutMs;
            return this;
        }

        public HttpRequestBuilder setTimeout(int timeoutMs) {
            return timeout(timeoutMs);
        }

        public HttpUtil build() {
            return new HttpUtil(this);
        }
    }
}
