/*
 * Creates an untyped ConcurrentHashMap, passing the argument as its initial capacity.
 */
package text.codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMaps {

    public static final Map newConcurrentMap(int concurrency) {
        return new ConcurrentHashMap(concurrency);
    }
}
