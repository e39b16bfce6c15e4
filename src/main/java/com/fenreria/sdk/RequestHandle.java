package com.fenreria.sdk;

/**
 * A request in flight that the caller may cancel.
 */
public interface RequestHandle {
    /**
     * Whether cancelling after completion has any effect is up to the implementation.
     */
    void cancel();
}
