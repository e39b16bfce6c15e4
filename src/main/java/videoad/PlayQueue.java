/*
 * Queues loaded ads first-in first-out while they wait for their video download. Each PlayItem
 * wraps a LoadedAd, passes its ad id to ResourceDownloader, and keeps the listener given to load
 * so release can detach it. Removal matches the callback stored on the LoadedAd by identity, not
 * by equals.
 */
package videoad;

import android.content.Context;

import com.fenreria.sdk.ResourceDownloader;
import com.fenreria.sdk.AdResult;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class PlayQueue {
    private final List items = new LinkedList();

    PlayItem pollPlayable() {
        if (items.size() > 0) {
            PlayItem target = (PlayItem) items.get(0);
            items.remove(target);
            return target;
        }

        return null;
    }

    void enqueue(PlayItem item) {
        items.add(item);
    }

    boolean removeByCallback(LoadCallback callback) {
        Iterator iterator = items.iterator();

        PlayItem item;
        // Items with no LoadedAd are skipped; with a null argument, the first item whose ad has no
        // callback matches.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            item = (PlayItem) iterator.next();
        } while (item.getAdItem() == null || item.getAdItem().getCallback() != callback);

        items.remove(item);
        return true;
    }

    static class PlayItem {
        private LoadedAd ad;
        private ResourceDownloader.DownloadListener listener;

        public PlayItem(LoadedAd ad) {
            this.ad = ad;
        }

        public String getAdId() {
            return ad != null ? ad.getAdId() : null;
        }

        public AdResult getResult() {
            return null;
        }

        public LoadCallback getCallbackTarget() {
            return ad != null ? ad.getCallback() : null;
        }

        public LoadedAd getAdItem() {
            return ad;
        }

        /**
         * Clears the ad's callback, so getCallbackTarget then returns null; the listener is
         * detached only when both the id and a listener exist, so release before load only clears
         * the callback.
         */
        public void release() {
            if (ad != null) {
                ad.setCallback(null);
            }

            String adId = this.getAdId();
            if (adId != null && listener != null) {
                ResourceDownloader.getInstance().removeCallback(adId, listener);
            }

        }

        public void load(Context context, ResourceDownloader.DownloadListener listener) {
            // Stored before the download starts so release can detach it while the download is
            // still running.
            this.listener = listener;

            ResourceDownloader.getInstance().load(context, this.getAdId(), listener);
        }
    }
}
