/*
 * Declares a single method for stopping an operation already under way.
 */
package videoad;

public interface Cancellable {
    void cancel();
}
