/*
 * Starts ad loads by id, with or without cached items, each returning a Cancellable; preload
 * reports failures only.
 */
package videoad;

import java.util.List;

public interface AdLoaderFactory {
    Cancellable loadWithCache(String adId, List items, LoadCallback callback);
    Cancellable load(String adId, LoadCallback callback);
    Cancellable preload(String adId, FailureCallback callback);
}
