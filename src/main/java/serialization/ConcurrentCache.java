/*
 * Holds one ConcurrentHashMap per instance and returns it through the static getMap accessor.
 */
package serialization;

import java.util.concurrent.ConcurrentHashMap;

final class ConcurrentCache {
    private final ConcurrentHashMap map = new ConcurrentHashMap();

    public ConcurrentCache() {}

    public static final ConcurrentHashMap getMap(ConcurrentCache cache) {
        return cache.map;
    }
}
