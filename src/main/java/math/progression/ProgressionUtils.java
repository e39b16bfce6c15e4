/*
 * Computes the last value an arithmetic progression actually reaches when stepping from start
 * towards end. The int and long versions share the same logic through helpers that always return a
 * non-negative remainder.
 */
package math.progression;

public abstract class ProgressionUtils {

    /**
     * Reduces each operand first, so the subtraction stays between -(modulus-1) and modulus-1 and
     * cannot overflow. The result is then reduced again into the range 0 to modulus-1.
     */
    private static final int differenceModuloInt(int a, int b, int modulus) {
        return modInt(modInt(a, modulus) - modInt(b, modulus), modulus);
    }

    private static final long differenceModuloLong(long a, long b, long modulus) {
        return modLong(modLong(a, modulus) - modLong(b, modulus), modulus);
    }

    // Last element reached when stepping from start towards end with the given step.
    public static final int lastIntOf(int start, int end, int step) {
        // A positive step moves end back by (end - start) mod step. For example, with start 1, end
        // 10 and step 4, the difference mod 4 is 1, giving 9 (1, 5, 9). If start is not below end,
        // end is returned unchanged.
        if (step > 0) {
            if (start < end) {
                end -= differenceModuloInt(end, start, step);
            }
        } else {
            // Reached only for step <= 0, so this rejects exactly zero.
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                // A negative step moves end up by (start - end) mod |step|. For example, with
                // start 10, end 1 and step -4, the difference is 1, giving 2 (10, 6, 2).
                end += differenceModuloInt(start, end, -step);
            }
        }
        return end;
    }

    // Last element reached when stepping from start towards end with the given step.
    public static final long lastLongOf(long start, long end, long step) {
        // Same steps as lastIntOf, carried out on longs.
        if (step > 0L) {
            if (start < end) {
                end -= differenceModuloLong(end, start, step);
            }
        } else {
            if (step >= 0L) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                end += differenceModuloLong(start, end, -step);
            }
        }
        return end;
    }

    private static final int modInt(int value, int divisor) {
        // Java's % keeps the dividend's sign, so -7 % 3 is -1. Adding the divisor gives 2, which
        // puts the result between 0 and divisor-1 for a positive divisor.
        int remainder = value % divisor;
        return remainder < 0 ? remainder + divisor : remainder;
    }

    private static final long modLong(long value, long divisor) {
        long remainder = value % divisor;
        return remainder < 0L ? remainder + divisor : remainder;
    }
}
