package com.fenreria.sdk;

/**
 * Why an image could not be decoded.
 */
public enum ErrorCode {
    UNKNOWN(0, "unknown error"),
    FILE_NOT_FOUND(1, "file not found"),
    OPEN_FAILED(2, "open error");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Never null: an unknown code gives UNKNOWN.
     */
    static ErrorCode fromCode(int code) {
        // Codes must stay distinct, because the first matching constant wins.
        for (ErrorCode error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        // Keeps callers free of null checks.
        return UNKNOWN;
    }

    public String getDescription() {
        return description;
    }
}
