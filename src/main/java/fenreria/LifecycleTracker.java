/*
 * Registered as the application's activity lifecycle callbacks, it counts started activities to
 * detect foreground and background switches. It tells every LifecycleListener on the first start
 * and the last stop. It also keeps a weak reference to the last resumed activity, cleared on
 * pause, so getCurrentActivity returns null between a pause and the next resume.
 */
package fenreria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds strong references to started activities until they stop; the size of this list is the
     * foreground test.
     */
    private final List<Activity> startedActivities;
    private final List<Activity> createdActivities;
    private final List<LifecycleListener> listeners;
    /**
     * The reference is weak so the tracker does not keep a finished activity alive.
     */
    private WeakReference<Activity> currentActivityRef;
    long startTime;

    public LifecycleTracker(Context context) {
        createdActivities = new LinkedList<>();
        startedActivities = new LinkedList<>();
        listeners = new LinkedList<>();
        context.getApplicationContext();
    }

    private void notifyBackground() {
        // Listeners are copied before notifying, so a listener can add another listener during its
        // callback without breaking the loop.
        LifecycleListener[] items = listeners.toArray(new LifecycleListener[0]);

        for (LifecycleListener listener : items) {
            listener.onBackground();
        }

    }

    private void notifyForeground() {
        LifecycleListener[] items = listeners.toArray(new LifecycleListener[0]);

        for (LifecycleListener listener : items) {
            listener.onForeground();
        }

    }

    public Activity getCurrentActivity() {
        return currentActivityRef != null ? (Activity) currentActivityRef.get() : null;
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public boolean hasStartedActivities() {
        return startedActivities.size() > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // startTime holds the wall-clock time of the latest activity creation.
        startTime = System.currentTimeMillis();
        this.createdActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivities.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivityRef != null) {
            // The reference is cleared whichever activity pauses; it is not compared with the
            // activity passed in.
            currentActivityRef.clear();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        long time = System.currentTimeMillis();
        startedActivities.add(activity);
        time = System.currentTimeMillis();
        int count = this.startedActivities.size();
        // Only a start that brings the count to 1 notifies; starting a second activity, with the
        // count at 2, notifies nothing.
        boolean isFirst = count == 1;
        if (isFirst) {
            // 切到前台

            notifyForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        long time = System.currentTimeMillis();
        startedActivities.remove(activity);
        // Any stop that leaves the list empty notifies, even if the stopped activity was never in
        // the list.
        boolean isBackground = this.startedActivities.size() <= 0;
        if (isBackground) {
            // 切到后台
            time = System.currentTimeMillis();
            notifyBackground();
        }
    }
}
