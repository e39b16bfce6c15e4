/*
 * Static helpers that read a typed value for a key from a DataRetriever. Each one delegates to the
 * retriever's two-argument getter with a fixed default, so callers never pass a default
 * themselves. No state is kept.
 */
package app.data.access;

import io.bidmachine.utils.data.DataRetriever;

/**
 * Wrappers around DataRetriever. Primitive getters default to false, 0 or 0.0, and the OrNull
 * getters pass null as the default.
 */
public abstract class DataRetrieverUtils {

    /**
     * Whenever the retriever falls back to its default, the result looks the same as a stored
     * false. getBooleanOrNull keeps those cases apart by returning null.
     */
    public static boolean getBoolean(DataRetriever retriever, Object key) {
        return retriever.getBoolean(key, false);
    }

    public static Boolean getBooleanOrNull(DataRetriever retriever, Object key) {
        return retriever.getBooleanOrNull(key, null);
    }

    public static double getDouble(DataRetriever retriever, Object key) {
        return retriever.getDouble(key, 0.0);
    }

    public static Double getDoubleOrNull(DataRetriever retriever, Object key) {
        return retriever.getDoubleOrNull(key, null);
    }

    public static float getFloat(DataRetriever retriever, Object key) {
        return retriever.getFloat(key, 0.0f);
    }

    public static Float getFloatOrNull(DataRetriever retriever, Object key) {
        return retriever.getFloatOrNull(key, null);
    }

    /**
     * A stored 0 and a fallback both come back as 0. Use getIntegerOrNull when the difference
     * matters.
     */
    public static int getInteger(DataRetriever retriever, Object key) {
        return retriever.getInteger(key, 0);
    }

    public static Integer getIntegerOrNull(DataRetriever retriever, Object key) {
        return retriever.getIntegerOrNull(key, null);
    }

    public static Object getObjectOrNull(DataRetriever retriever, Object key) {
        return retriever.getObjectOrNull(key, null);
    }

    /**
     * Unlike the other getters, this wrapper declares Exception, so callers must handle or rethrow
     * it.
     */
    public static Object getOrNull(DataRetriever retriever, Object key) throws Exception {
        return retriever.getOrNull(key, null);
    }

    public static String getStringOrNull(DataRetriever retriever, Object key) {
        return retriever.getStringOrNull(key, null);
    }
}
