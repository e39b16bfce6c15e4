package com.fenreria.sdk;

import com.google.gson.JsonElement;

/**
 * The init result: the publisher flag ("0" invalid, "1" wants a custom user id), the country code
 * sent back with later requests, and the URL that stats are uploaded to.
 */
public class AdCore {
    private JsonElement publisherFlag;
    private String countryCode;
    private String uploadUrl;

    public JsonElement getPublisherFlag() {
        return publisherFlag;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
