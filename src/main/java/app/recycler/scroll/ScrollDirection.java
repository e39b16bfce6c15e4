package app.recycler.scroll;

/**
 * Which edge of a RecyclerView a scroll helper looks at.
 */
public enum ScrollDirection {
    /**
     * Declaration order sets ordinal() and values() order, so reordering changes both.
     */
    PREVIOUS,
    NEXT
}
