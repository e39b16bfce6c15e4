/*
 * Pins down bucketed rounding down and the last element of int and long arithmetic progressions.
 */
package app.rounding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import math.progression.ProgressionUtils;

import org.junit.Test;

public class RoundingAndProgressionTest {
    @Test
    public void bucketStepGrowsWithTheValueAndIsClamped() {
        assertEquals(0, RoundingUtils.roundDownToBucket(-5));
        assertEquals(20, RoundingUtils.roundDownToBucket(37));
        assertEquals(1200, RoundingUtils.roundDownToBucket(1234));
        // 1999 goes to 1800, not 1900, so the step at that size is coarser than 100.
        assertEquals(1800, RoundingUtils.roundDownToBucket(1999));
        assertEquals(4500, RoundingUtils.roundDownToBucket(4999));
        assertEquals(7000, RoundingUtils.roundDownToBucket(7654));
        assertEquals(18000, RoundingUtils.roundDownToBucket(19999));
        assertEquals(45000, RoundingUtils.roundDownToBucket(49999));
        // Values above the top are clamped to 50000, just as negative values are clamped to 0.
        assertEquals(50000, RoundingUtils.roundDownToBucket(123456));
    }

    @Test
    public void progressionLastElement() {
        // The progression is 1, 5, 9; the next element, 13, would pass 10.
        assertEquals(9, ProgressionUtils.lastIntOf(1, 10, 4));
        assertEquals(2, ProgressionUtils.lastIntOf(10, 1, -4));
        // The span from MIN to MAX is 2^32 - 1, a multiple of 3, so the end is reached exactly and
        // no int overflow may occur.
        assertEquals(Integer.MAX_VALUE, ProgressionUtils.lastIntOf(Integer.MIN_VALUE, Integer.MAX_VALUE, 3));
        assertEquals(-7L, ProgressionUtils.lastLongOf(-1L, -9L, -3L));
        assertThrows(IllegalArgumentException.class, () -> ProgressionUtils.lastIntOf(1, 5, 0));
    }
}
