package fenreria;

/**
 * Called once the SDK has finished initializing.
 */
public interface AdData {
    /**
     * One abstract method, so a lambda can serve as this callback.
     */
    void onInitialized();
}
