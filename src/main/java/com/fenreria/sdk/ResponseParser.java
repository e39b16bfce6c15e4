package com.fenreria.sdk;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Turns a response body into the given class with the SDK's naming policy, optionally from one
 * member of the body (such as "data"). Ad items go through AdResponseAdapter.
 */
public class ResponseParser {
    /**
     * Snake-case naming maps a JSON key such as "ad_id" to field adId unless the field has its own
     * SerializedName.
     */
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(AdItem.class, new AdResponseAdapter())
            .create();
    private final Class clazz;
    private final String dataKey;

    public ResponseParser(Class clazz) {
        this(clazz, null);
    }

    public ResponseParser(Class clazz, String dataKey) {
        this.clazz = clazz;
        this.dataKey = dataKey;
    }

    /**
     * Throws on a malformed body; a missing data member gives null.
     */
    public Object parse(String body) {
        JsonElement element = JsonParser.parseString(body);
        if (dataKey != null) {
            // The body must be a JSON object here. An array or primitive throws
            // IllegalStateException.
            element = element.getAsJsonObject().get(dataKey);
        }
        return gson.fromJson(element, clazz);
    }
}
