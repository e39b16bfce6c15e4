/*
 * Stores mediation parameters as a string-keyed map of objects and reads them back as typed values
 * through a DataConverter; by default it uses a new HashMap and a SmartDataConverter. Each typed
 * getter first resolves the raw value with getObjectOrNull, which returns the stored value
 * whenever the key exists, even a null one, and the fallback otherwise. It then passes that value
 * and the same fallback to the converter. put, clear and getData act directly on the backing map,
 * and getData returns that map itself, so changes made through it show up in later reads.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataConverter;
import io.bidmachine.utils.data.SmartDataConverter;

import java.util.HashMap;
import java.util.Map;

public class AdObjectMediationParams implements UnifiedMediationParams {

    @NonNull
    private final DataConverter dataConverter;
    @NonNull
    private final Map<String, Object> params;

    public AdObjectMediationParams() {
        this(new HashMap<>(), new SmartDataConverter());
    }

    /**
     * Keeps the given map itself rather than a copy, so the caller and this object share later
     * changes.
     */
    public AdObjectMediationParams(@NonNull Map<String, Object> params,
                                   @NonNull DataConverter dataConverter) {
        this.params = params;
        this.dataConverter = dataConverter;
    }

    @Override
    public boolean contains(@NonNull String key) {
        return params.containsKey(key);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean fallback) {
        // Example: for a missing key, getObjectOrNull returns the boxed fallback, so the converter
        // receives the fallback both as the value and as the default.
        return dataConverter.toBoolean(getObjectOrNull(key, fallback), fallback);
    }

    @Nullable
    @Override
    public Boolean getBooleanOrNull(@NonNull String key, @Nullable Boolean fallback) {
        return dataConverter.toBooleanOrNull(getObjectOrNull(key, fallback), fallback);
    }

    @Override
    public double getDouble(@NonNull String key, double fallback) {
        return dataConverter.toDouble(getObjectOrNull(key, fallback), fallback);
    }

    @Nullable
    @Override
    public Double getDoubleOrNull(@NonNull String key, @Nullable Double fallback) {
        return dataConverter.toDoubleOrNull(getObjectOrNull(key, fallback), fallback);
    }

    @Override
    public float getFloat(@NonNull String key, float fallback) {
        return dataConverter.toFloat(getObjectOrNull(key, fallback), fallback);
    }

    @Nullable
    @Override
    public Float getFloatOrNull(@NonNull String key, @Nullable Float fallback) {
        return dataConverter.toFloatOrNull(getObjectOrNull(key, fallback), fallback);
    }

    @Override
    public int getInteger(@NonNull String key, int fallback) {
        return dataConverter.toInteger(getObjectOrNull(key, fallback), fallback);
    }

    @Nullable
    @Override
    public Integer getIntegerOrNull(@NonNull String key, @Nullable Integer fallback) {
        return dataConverter.toIntegerOrNull(getObjectOrNull(key, fallback), fallback);
    }

    @Nullable
    @Override
    public Object getObjectOrNull(@NonNull String key, @Nullable Object fallback) {
        // Uses containsKey rather than a null check on get, so a key mapped to null returns null
        // instead of the fallback.
        return contains(key) ? params.get(key) : fallback;
    }

    /**
     * Unlike the other getters it is declared to throw Exception, and the cast to T is unchecked,
     * so a type mismatch surfaces as a ClassCastException where the caller uses the result.
     */
    @Nullable
    @Override
    public <T> T getOrNull(@NonNull String key, @Nullable T fallback) throws Exception {
        //noinspection unchecked
        return (T) dataConverter.toOrNull(getObjectOrNull(key, fallback), fallback);
    }

    @Nullable
    @Override
    public String getStringOrNull(@NonNull String key, @Nullable String fallback) {
        return dataConverter.toStringOrNull(getObjectOrNull(key, fallback), fallback);
    }

    public void clear() {
        params.clear();
    }

    @NonNull
    public Map<String, Object> getData() {
        // Returns the live backing map, not a copy.
        return params;
    }

    /**
     * Overwrites any value already stored under the key.
     */
    public void put(@NonNull String key, @NonNull Object value) {
        params.put(key, value);
    }
}
