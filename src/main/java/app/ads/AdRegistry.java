/*
 * Keeps one AdRegistry per placement id in a static map and delegates every AdHandler call to an
 * InterstitialAdImpl made for that placement. getInstance returns the stored wrapper, or creates
 * and stores one, while holding the map's lock. destroy removes the wrapper and tears down its
 * inner handler, so a later getInstance for the same id builds a fresh one. The class also holds
 * the current Activity statically through a weak reference, which setActivity writes and
 * getActivity reads.
 */
package app.ads;

import android.app.Activity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdRegistry implements AdHandler {

    /**
     * Raw map from placement id to AdRegistry; it is also the lock used by getInstance and
     * destroy.
     */
    private final static Map registry = new HashMap();

    /**
     * Weak so that holding it does not keep a finished Activity alive; one value is shared by all
     * placements.
     */
    private static WeakReference activity;

    private final String placementId;
    private final AdHandler handler;

    private AdRegistry(String placementId) {
        this.placementId = placementId;
        this.handler = new InterstitialAdImpl(placementId);
    }

    public static Activity getActivity() {
        Reference ref = activity;
        // Returns null both before setActivity has stored anything and after the Activity has been
        // garbage collected.
        return ref == null ? null : (Activity) ref.get();
    }

    public static AdRegistry getInstance(String placementId) {
        // The lookup and the insert run under one lock, so two threads asking for the same id get
        // the same instance.
        synchronized (registry) {
            AdRegistry ad = (AdRegistry) registry.get(placementId);

            if (ad != null) {
                return ad;
            } else {
                ad = new AdRegistry(placementId);
                registry.put(placementId, ad);
                return ad;
            }
        }
    }

    public static void setActivity(Activity current) {
        // A null argument is ignored, leaving the previously stored activity in place.
        if (current != null)
            activity = new WeakReference(current);
    }

    @Override
    public void setListener(AdListener listener) {
        handler.setListener(listener);
    }

    @Override
    public void destroy() {
        // Removed under the same lock as getInstance, before the handler is torn down; references
        // callers already hold still point at this instance and its destroyed handler.
        synchronized (registry) {
            registry.remove(placementId);
        }
        handler.destroy();
    }

    @Override
    public boolean isReady() {
        return handler.isReady();
    }

    @Override
    public void loadAd() {
        handler.loadAd();
    }

    @Override
    public void show(String entryId) {
        handler.show(entryId);
    }
}
