package videoad;

import com.fenreria.sdk.AdResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class AdCache {
    private final LinkedList items = new LinkedList();

    /**
     * A non-empty cache fails with an exception here, so this returns null only when the cache is
     * empty.
     */
    public AdResult findAd(String placementId, String adId) {
        Iterator iterator = items.iterator();
        if (iterator.hasNext()) {
            // cached entries cannot be inspected; a non-empty cache fails here
            android.support.v4.media.a_2.a(iterator.next());
            throw null;
        }
        return null;
    }

    public List snapshot() {
        return new ArrayList(items);
    }

    public int size() {
        return items.size();
    }
}
