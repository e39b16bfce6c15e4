package com.fenreria.sdk;

/**
 * A started image load; cancelling it stops the load and delivers nothing.
 */
public interface Marker {
    void cancel();
}
