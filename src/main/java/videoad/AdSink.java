package videoad;

/**
 * Receives the show events of a loaded ad.
 */
public interface AdSink {
}
