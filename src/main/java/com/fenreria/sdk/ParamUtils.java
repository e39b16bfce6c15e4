package com.fenreria.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class ParamUtils {
    /**
     * The string under key, or def when params lack it or hold a non-string there.
     */
    public static String getString(JsonObject params, String key, String def) {
        JsonElement value = params != null ? params.get(key) : null;
        // Any primitive counts, so a number or boolean comes back as text, e.g. 5 gives "5". JSON
        // null gives def.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : def;
    }
}
