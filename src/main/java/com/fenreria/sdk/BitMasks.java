/*
 * Static checks on long bit masks: whether the low eight bits are all set, or whether every bit of
 * flags is set.
 */
package com.fenreria.sdk;

public abstract class BitMasks {
    public static boolean isLowByteFull(long mask) {
        return (mask & 0xFFL) == 0xFFL;
    }

    public static boolean hasMask(long mask, long flags) {
        return (mask & flags) == flags;
    }
}
