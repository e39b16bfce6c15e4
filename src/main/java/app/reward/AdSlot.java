/*
 * Keeps one AdSlot per unit id in a shared map and forwards each AdController call to a
 * RewardedVideoAd built for that id. getInstance creates the slot on first request under the map's
 * lock. destroy removes the slot from the map before destroying the adapter, so a later
 * getInstance for the same id builds a fresh one.
 */
package app.reward;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdSlot implements AdController {

    private static final Map<String, AdSlot> instances = new HashMap<String, AdSlot>();
    /**
     * Weak, so a finished Activity can be collected, after which getActivity returns null.
     */
    private static WeakReference<Activity> currentActivityRef;

    private final String unitId;
    private final AdController adapter;

    public static Activity getActivity() {
        WeakReference<Activity> activityRef = currentActivityRef;
        return activityRef == null ? null : activityRef.get();
    }

    public static AdSlot getInstance(String unitId) {
        synchronized (instances) {
            AdSlot instance = instances.get(unitId);
            if (instance != null) {
                return instance;
            }

            instance = new AdSlot(unitId);
            instances.put(unitId, instance);
            return instance;
        }
    }

    public static void setActivity(Activity activity) {
        // A null activity is ignored, and the previous reference stays.
        if (activity != null) {
            currentActivityRef = new WeakReference<Activity>(activity);
        }
    }

    private AdSlot(String unitId) {
        this.unitId = unitId;
        adapter = new RewardedVideoAd(unitId);
    }

    @Override
    public void setListener(AdListener listener) {
        adapter.setListener(listener);
    }

    @Override
    public void destroy() {
        synchronized (instances) {
            instances.remove(unitId);
        }

        adapter.destroy();
    }

    @Override
    public boolean isReady() {
        return adapter.isReady();
    }

    @Override
    public void loadAd() {
        adapter.loadAd();
    }

    @Override
    public void show(String userId) {
        adapter.show(userId);
    }
}
