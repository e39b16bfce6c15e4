package fenreria;

/**
 * A rewarded ad unit as its listeners see it.
 */
public interface AdUnit {
    /**
     * Listeners key their events by this id, as in "loaded 1001".
     */
    String getUnitId();
}
