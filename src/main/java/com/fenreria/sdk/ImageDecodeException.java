/*
 * Reports a failed image decode as an IOException that carries an ErrorCode looked up from a
 * numeric code. Its message is that code's description, followed by ": detail" when detail is
 * non-null.
 */
package com.fenreria.sdk;

import java.io.IOException;

public class ImageDecodeException extends IOException {
    public final ErrorCode error;

    private final String detail;

    ImageDecodeException(int error, String detail) {
        this.error = ErrorCode.fromCode(error);
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        if (detail == null) {
            return error.getDescription();
        } else {
            return error.getDescription() + ": " + detail;
        }
    }
}
