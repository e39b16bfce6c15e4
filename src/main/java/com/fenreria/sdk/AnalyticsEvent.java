/*
 * Turns an event subclass into a JSON payload of its module and event names, its creation time and
 * its own fields, serialized by one shared Gson.
 */
package com.fenreria.sdk;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class AnalyticsEvent {

    public static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private final transient long createdAt = System.currentTimeMillis();

    abstract public String getModule();

    abstract public String getEvent();

    public JsonElement toPayload() {
        JsonObject obj = new JsonObject();
        obj.addProperty("module", getModule());
        obj.addProperty("event", getEvent());
        obj.addProperty("eventMs", createdAt);
        // data holds the Gson output as a string, not a nested object, and the transient createdAt
        // is left out of it.
        obj.addProperty("data", gson.toJsonTree(this).toString());
        return obj;
    }
}
