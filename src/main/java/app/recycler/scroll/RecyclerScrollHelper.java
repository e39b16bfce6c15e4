/*
 * Scroll queries and commands for a RecyclerView with a LinearLayoutManager, dispatched on its
 * orientation to the horizontal or vertical RecyclerView API. The public methods are thin entry
 * points over private helpers: offset and range readings, edge-item lookup for a ScrollDirection,
 * and smooth scrolling to an absolute offset given in dp, sp or px. Without a LinearLayoutManager,
 * position lookups return -1 and scrollBy does nothing. Offset and range then read the vertical
 * axis.
 */
package app.recycler.scroll;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import div.DivStyleUnit;

import kotlin.NoWhenBranchMatchedException;

import views.DimensionUtils;

public abstract class RecyclerScrollHelper {

    private static final boolean canScrollForward(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = getLinearLayoutManager(recyclerView);
        Integer orientation = layoutManager != null ? layoutManager.getOrientation() : null;
        // Direction 1 asks whether content remains past the visible end. Without a
        // LinearLayoutManager this returns false.
        return orientation == null || orientation.intValue() != RecyclerView.HORIZONTAL ? orientation != null && orientation.intValue() == RecyclerView.VERTICAL && recyclerView.canScrollVertically(1) : recyclerView.canScrollHorizontally(1);
    }

    /**
     * Any orientation other than HORIZONTAL, including a missing LinearLayoutManager, reads the
     * vertical offset.
     */
    private static final int computeScrollOffset(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = getLinearLayoutManager(recyclerView);
        Integer orientation;
        if(layoutManager != null)
            orientation = layoutManager.getOrientation();
        else
            orientation = null;
        return orientation != null && orientation == RecyclerView.HORIZONTAL ? recyclerView.computeHorizontalScrollOffset() : recyclerView.computeVerticalScrollOffset();
    }

    private static final int computeScrollRange(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = getLinearLayoutManager(recyclerView);
        Integer orientation;
        if(layoutManager != null)
            orientation = layoutManager.getOrientation();
        else
            orientation = null;
        // Maximum reachable offset: the content extent minus the view's size, with padding added
        // back. For example, a vertical range of 3000 in a 1000 px tall view with 20 px top and
        // bottom padding gives 3000 - 1000 + 40 = 2040.
        return orientation != null && orientation == RecyclerView.HORIZONTAL ? recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth() + recyclerView.getPaddingLeft() + recyclerView.getPaddingRight() : recyclerView.computeVerticalScrollRange() - recyclerView.getHeight() + recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
    }

    /**
     * Returns the fully visible item to anchor on. For NEXT, while content remains ahead it still
     * reports the first fully visible item, and only once the end is reached does it switch to the
     * last one. Returns -1 without a LinearLayoutManager, or when the manager finds no fully
     * visible item.
     */
    private static final int findEdgeItemPosition(RecyclerView recyclerView, ScrollDirection direction) {
        LinearLayoutManager layoutManager = getLinearLayoutManager(recyclerView);
        if (layoutManager == null) {
            return -1;
        }
        switch (direction) {
            case PREVIOUS:
                return layoutManager.findFirstCompletelyVisibleItemPosition();
            case NEXT:
                return canScrollForward(recyclerView)
                    ? layoutManager.findFirstCompletelyVisibleItemPosition()
                    : layoutManager.findLastCompletelyVisibleItemPosition();
            default:
                // Reached only by an enum value not listed above. A null direction already fails
                // at the switch with a NullPointerException.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Fallback used when no item is fully visible: PREVIOUS takes the last partly visible item and
     * NEXT the first.
     */
    private static final int getEdgeVisiblePosition(LinearLayoutManager layoutManager, ScrollDirection direction) {
        switch (direction) {
            case PREVIOUS:
                return layoutManager.findLastVisibleItemPosition();
            case NEXT:
                return layoutManager.findFirstVisibleItemPosition();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * offset is an absolute target, not a delta. It is converted to pixels, and the current offset
     * is subtracted to get the distance. For example, a target of 300 px with a current offset of
     * 120 scrolls 180 px forward, and a target of 0 scrolls back to the start.
     */
    private static final void scrollByUnit(RecyclerView recyclerView, int offset, DivStyleUnit unit, DisplayMetrics displayMetrics) {
        int offsetPx;
        // The unit conversion runs before the layout manager check, so an unknown unit throws even
        // on a view that could not scroll.
        switch (unit) {
            case DP:
                offsetPx = DimensionUtils.dpToPx(offset, displayMetrics);
                break;
            case SP:
                offsetPx = DimensionUtils.spToPx(offset, displayMetrics);
                break;
            case PX:
                offsetPx = offset;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        LinearLayoutManager layoutManager = getLinearLayoutManager(recyclerView);
        if (layoutManager == null) {
            return;
        }
        // Any orientation value other than these two falls through without scrolling.
        switch (layoutManager.getOrientation()) {
            case RecyclerView.HORIZONTAL:
                recyclerView.smoothScrollBy(offsetPx - recyclerView.computeHorizontalScrollOffset(), 0);
                break;
            case RecyclerView.VERTICAL:
                recyclerView.smoothScrollBy(0, offsetPx - recyclerView.computeVerticalScrollOffset());
                break;
        }
    }

    /**
     * Uses the maximum offset from computeScrollRange as a px target, so the smooth scroll reaches
     * the far end from wherever it currently is.
     */
    private static final void scrollToEndPx(RecyclerView recyclerView, DisplayMetrics displayMetrics) {
        int totalScrollRange = computeScrollRange(recyclerView);
        scrollByUnit(recyclerView, totalScrollRange, DivStyleUnit.PX, displayMetrics);
    }

    public static final int findVisiblePosition(RecyclerView recyclerView, ScrollDirection direction) {
        return resolveVisiblePosition(recyclerView, direction);
    }

    public static final int getScrollOffset(RecyclerView recyclerView) {
        return computeScrollOffset(recyclerView);
    }

    public static final int getScrollRange(RecyclerView recyclerView) {
        return computeScrollRange(recyclerView);
    }

    public static final void scrollBy(RecyclerView recyclerView, int offset, DivStyleUnit unit, DisplayMetrics displayMetrics) {
        scrollByUnit(recyclerView, offset, unit, displayMetrics);
    }

    public static final void scrollToEnd(RecyclerView recyclerView, DisplayMetrics displayMetrics) {
        scrollToEndPx(recyclerView, displayMetrics);
    }

    /**
     * Unlike the other helpers, this accepts any layout manager type, and returns 0 only when none
     * is set.
     */
    private static final int getItemCount(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager != null ? layoutManager.getItemCount() : 0;
    }

    /**
     * Null unless the layout manager is a LinearLayoutManager or a subclass. Every
     * orientation-aware helper relies on this check.
     */
    private static final LinearLayoutManager getLinearLayoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return (layoutManager instanceof LinearLayoutManager) ? (LinearLayoutManager) layoutManager : null;
    }

    /**
     * Tries a fully visible edge item first, then a partly visible one. The result is -1 when
     * there is no LinearLayoutManager or when neither lookup finds an item.
     */
    private static final int resolveVisiblePosition(RecyclerView recyclerView, ScrollDirection direction) {
        int position = findEdgeItemPosition(recyclerView, direction);
        if (position != -1) {
            return position;
        }
        LinearLayoutManager layoutManager = getLinearLayoutManager(recyclerView);
        return layoutManager != null ? getEdgeVisiblePosition(layoutManager, direction) : -1;
    }

    public static final int getTotalItemCount(RecyclerView recyclerView) {
        return getItemCount(recyclerView);
    }
}
