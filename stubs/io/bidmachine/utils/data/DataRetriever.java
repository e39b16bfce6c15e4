// Stand-in for BidMachine's DataRetriever (BidMachine is not served): the calls this project makes.
package io.bidmachine.utils.data;

public interface DataRetriever<K> {
    boolean getBoolean(K key, boolean fallback);

    Boolean getBooleanOrNull(K key, Boolean fallback);

    double getDouble(K key, double fallback);

    Double getDoubleOrNull(K key, Double fallback);

    float getFloat(K key, float fallback);

    Float getFloatOrNull(K key, Float fallback);

    int getInteger(K key, int fallback);

    Integer getIntegerOrNull(K key, Integer fallback);

    Object getObjectOrNull(K key, Object fallback);

    <T> T getOrNull(K key, T fallback) throws Exception;

    String getStringOrNull(K key, String fallback);
}
