package com.fenreria.sdk;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Page requests in flight, by cache key: whether each has finished, the lock its readers wait on
 * and the stream it delivers.
 */
class PendingRequests {
    /**
     * One process-wide instance, so every caller sees the same in-flight keys.
     */
    private static final PendingRequests instance = new PendingRequests();
    private final Map<String, Boolean> finished = new ConcurrentHashMap<>();
    private final Map<String, Object> locks = new ConcurrentHashMap<>();
    private final Map<String, InputStream> streams = new ConcurrentHashMap<>();

    static PendingRequests getInstance() {
        return instance;
    }

    /**
     * Null when no request is known for the key.
     */
    Boolean isFinished(String key) {
        return finished.get(key);
    }

    Object getLock(String key) {
        return locks.get(key);
    }

    /**
     * Removing the stream hands it to exactly one reader. A second call for the same key returns
     * null.
     */
    InputStream takeStream(String key) {
        return streams.remove(key);
    }
}
