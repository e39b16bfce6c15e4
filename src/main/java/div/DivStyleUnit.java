package div;

/**
 * The unit an offset is given in.
 */
public enum DivStyleUnit {
    /**
     * DP scales with density, SP also with font size, PX is raw.
     */
    DP,
    SP,
    PX
}
