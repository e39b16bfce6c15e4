/*
 * Queues load requests first-in first-out until the loader takes them one at a time. Each LoadItem
 * holds the ad id, factory, a numeric type and the caller's callback, and keeps the Cancellable
 * from startLoad or loadWithCache so cancel can stop that work and clear the callback. Removal
 * matches the stored callback by identity.
 */
package videoad;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class PreloadQueue {
    private final List items = new LinkedList();

    LoadItem pollLoad() {
        if (items.size() > 0) {
            LoadItem target = (LoadItem) items.get(0);
            items.remove(target);

            return target;
        } else {
            return null;
        }
    }

    void enqueue(LoadItem item) {
        items.add(item);
    }

    /**
     * A null argument matches the first item created without a callback or already cancelled.
     */
    boolean removeByListener(LoadCallback callback) {
        Iterator iteraator = items.iterator();

        LoadItem item;
        do {
            if (!iteraator.hasNext()) {
                return false;
            }

            item = (LoadItem) iteraator.next();
        } while (item.getCallback() != callback);

        items.remove(item);
        return true;
    }

    static class LoadItem {
        private final int type;
        private final String adId;
        private final AdLoaderFactory loader;
        private Cancellable pending;
        private LoadCallback callback;

        public LoadItem(String adId, AdLoaderFactory loadr, int type, LoadCallback callback) {

            this.adId = adId;
            this.loader = loadr;
            this.type = type;
            this.callback = callback;
        }

        /**
         * After cancel the callback is null, so the item no longer matches removeByListener for
         * its old callback.
         */
        public void cancel() {
            if (pending != null) {
                pending.cancel();
                pending = null;
            }

            callback = null;
        }

        public void startLoad(LoadCallback callback) {
            pending = loader.load(adId, callback);
        }

        public LoadCallback getCallback() {
            return callback;
        }

        public int getType() {
            return type;
        }

        /**
         * The handle returned by preload is not kept, so cancel on such an item only clears its
         * callback.
         */
        public void preload(FailureCallback loadCallback) {
            loader.preload(adId, loadCallback);
        }

        public void loadWithCache(List items, LoadCallback callback) {
            pending = loader.loadWithCache(adId, items, callback);
        }
    }
}
