/*
 * Creates one static Object at class load and always returns that same instance.
 */
package serialization;

public abstract class LockHolder {
    private static final Object LOCK = new Object();

    public static final Object getLock() {
        return LOCK;
    }
}
