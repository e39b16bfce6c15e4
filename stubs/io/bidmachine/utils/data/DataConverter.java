// Stand-in for BidMachine's DataConverter (BidMachine is not served): the calls this project makes.
package io.bidmachine.utils.data;

import app.data.access.DataConverterUtils;

public interface DataConverter {
    Boolean toBooleanOrNull(Object value, Boolean fallback);

    Double toDoubleOrNull(Object value, Double fallback);

    Float toFloatOrNull(Object value, Float fallback);

    Integer toIntegerOrNull(Object value, Integer fallback);

    String toStringOrNull(Object value, String fallback);

    <T> T toOrNull(Object value, T fallback) throws Exception;

    default Boolean toBooleanOrNull(Object value) {
        return DataConverterUtils.toBooleanOrNull(this, value);
    }

    default Double toDoubleOrNull(Object value) {
        return DataConverterUtils.toDoubleOrNull(this, value);
    }

    default Float toFloatOrNull(Object value) {
        return DataConverterUtils.toFloatOrNull(this, value);
    }

    default Integer toIntegerOrNull(Object value) {
        return DataConverterUtils.toIntegerOrNull(this, value);
    }

    default boolean toBoolean(Object value, boolean fallback) {
        return DataConverterUtils.toBoolean(this, value, fallback);
    }

    default double toDouble(Object value, double fallback) {
        return DataConverterUtils.toDouble(this, value, fallback);
    }

    default float toFloat(Object value, float fallback) {
        return DataConverterUtils.toFloat(this, value, fallback);
    }

    default int toInteger(Object value, int fallback) {
        return DataConverterUtils.toInt(this, value, fallback);
    }
}
