package com.fenreria.sdk;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The result of an HTTP request: status, headers and body. A buffered result can be read after
 * close(); a streamed one (HttpUtil.get) holds the open InputStream as its body.
 */
public class HttpResult {
    public final int code;
    /**
     * Always holds the same value as code.
     */
    public final int statusCode;
    /** A String for buffered requests, the InputStream for streamed ones. */
    public final Object body;
    private final Map<String, List<String>> headers;
    private final byte[] data;
    private final long contentLength;

    HttpResult(int statusCode, Map<String, List<String>> headers, byte[] data, Object body, long contentLength) {
        this.code = statusCode;
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
        this.body = body;
        this.contentLength = contentLength;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * -1 when the server did not say.
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * A streamed body returns the same stream on every call; a buffered one returns a fresh stream
     * over the bytes each time.
     */
    public InputStream getBody() {
        if (body instanceof InputStream) {
            return (InputStream) body;
        }
        // Null only when neither a stream nor bytes were given.
        return data != null ? new ByteArrayInputStream(data) : null;
    }

    /**
     * Only a streamed body needs closing, and buffered data stays readable afterward.
     */
    public void close() {
        if (body instanceof InputStream) {
            IoUtils.closeQuietly((InputStream) body);
        }
    }
}
