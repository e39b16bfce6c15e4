/*
 * Static wrappers around a DataConverter. The OrNull methods forward the value with null as the
 * default. The primitive methods call the one-argument OrNull conversion and unbox its result,
 * returning the caller's fallback when that result is null.
 */
package app.data.access;

import io.bidmachine.utils.data.DataConverter;

public abstract class DataConverterUtils {

    public static Boolean toBooleanOrNull(DataConverter converter, Object value) {
        return converter.toBooleanOrNull(value, null);
    }

    public static double toDouble(DataConverter converter, Object value, double fallback) {
        Double v = converter.toDoubleOrNull(value);
        return v != null ? v.doubleValue() : fallback;
    }

    public static Double toDoubleOrNull(DataConverter converter, Object value) {
        return converter.toDoubleOrNull(value, null);
    }

    public static float toFloat(DataConverter converter, Object value, float fallback) {
        Float v = converter.toFloatOrNull(value);
        return v != null ? v.floatValue() : fallback;
    }

    public static Float toFloatOrNull(DataConverter converter, Object value) {
        return converter.toFloatOrNull(value, null);
    }

    public static int toInt(DataConverter converter, Object value, int fallback) {
        Integer v = converter.toIntegerOrNull(value);
        return v != null ? v.intValue() : fallback;
    }

    public static Integer toIntegerOrNull(DataConverter converter, Object value) {
        return converter.toIntegerOrNull(value, null);
    }

    /**
     * Only this wrapper declares Exception, so callers must catch or rethrow it.
     */
    public static Object toOrNull(DataConverter converter, Object value) throws Exception {
        return converter.toOrNull(value, null);
    }

    public static String toStringOrNull(DataConverter converter, Object value) {
        return converter.toStringOrNull(value, null);
    }

    public static boolean toBoolean(DataConverter converter, Object value, boolean fallback) {
        Boolean v = converter.toBooleanOrNull(value);
        return v != null ? v.booleanValue() : fallback;
    }
}
