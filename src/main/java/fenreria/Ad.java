package fenreria;

/**
 * An interstitial ad as its listeners see it.
 */
public interface Ad {
}
