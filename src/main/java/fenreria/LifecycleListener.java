package fenreria;

/**
 * Called by LifecycleTracker when the app moves between foreground and background.
 */
public interface LifecycleListener {
    void onForeground();

    void onBackground();
}
