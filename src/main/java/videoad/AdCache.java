/*
 * Keeps cached AdResult entries in a linked list that callers search by placement and ad id,
 * prune, count or copy.
 */
package videoad;

import com.fenreria.sdk.AdResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class AdCache {
    private final LinkedList items = new LinkedList();

    /**
     * The cached ad of this placement with this ad id, or null.
     */
    public AdResult findAd(String placementId, String adId) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            AdResult result = (AdResult) iterator.next();
            // The first entry that matches wins, so with duplicates the one nearest the head is
            // returned.
            if (result.matches(placementId, adId)) {
                return result;
            }
        }
        return null;
    }

    public void remove(AdResult result) {
        items.remove(result);
    }

    /**
     * Returning a copy lets callers remove entries while iterating it without a
     * ConcurrentModificationException.
     */
    public List snapshot() {
        return new ArrayList(items);
    }

    public int size() {
        return items.size();
    }
}
