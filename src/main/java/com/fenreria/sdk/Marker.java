package com.fenreria.sdk;

/**
 * Empty marker interface with no members.
 */
public interface Marker {
}
