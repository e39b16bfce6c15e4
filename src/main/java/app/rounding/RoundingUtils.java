/*
 * Rounds a count of seconds down to a bucket whose width grows with the value: 20 below 100, 100
 * below 1000, then 200, 500, 1000, 2000 and 5000. For example, 137 gives 100 and 4321 gives 4000.
 * Negatives give 0, and anything at or above 50000 gives 50000.
 */
package app.rounding;

public abstract class RoundingUtils {

    private static final long floorTo(long value, long base) {
        return value / base * base;
    }

    public static final long roundDownToBucket(long seconds) {
        if (seconds < 0L) {
            return 0L;
        }

        if (seconds < 100L) {
            return floorTo(seconds, 20L);
        } else if (seconds < 1000L) {
            return floorTo(seconds, 100L);
        } else if (seconds < 2000L) {
            return floorTo(seconds, 200L);
        } else if (seconds < 5000L) {
            return floorTo(seconds, 500L);
        } else if (seconds < 10000L) {
            return floorTo(seconds, 1000L);
        } else if (seconds < 20000L) {
            return floorTo(seconds, 2000L);
        } else if (seconds < 50000L) {
            return floorTo(seconds, 5000L);
        }

        return 50000L;
    }
}
