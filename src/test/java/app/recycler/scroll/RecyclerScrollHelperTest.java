/*
 * Exercises the scroll helper on a real RecyclerView of 30 fixed-height rows that is laid out by
 * hand. It reads positions, offset and range, then scrolls by pixels and to the end.
 */
package app.recycler.scroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import div.DivStyleUnit;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerScrollHelperTest {
    /**
     * Measures and lays out the list directly at exactly 500 by 1000 px, so rows exist before any
     * frame is drawn.
     */
    private RecyclerView laidOutList(Activity activity) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Every row is 100 px tall, so the 30 rows make 3000 px of content.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(500, 1000));
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
        return list;
    }

    @Test
    public void visiblePositionsOffsetRangeAndScrollToEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = laidOutList(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(30, RecyclerScrollHelper.getTotalItemCount(list));
        assertEquals(0, RecyclerScrollHelper.findVisiblePosition(list, ScrollDirection.PREVIOUS));
        assertEquals(0, RecyclerScrollHelper.getScrollOffset(list));
        // 2000 is the 3000 px of content less the 1000 px viewport.
        assertEquals(2000, RecyclerScrollHelper.getScrollRange(list));

        RecyclerScrollHelper.scrollBy(list, 250, DivStyleUnit.PX, metrics);
        // Advances the main looper clock two seconds so a scroll that runs across posted frames
        // finishes before the offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(250, RecyclerScrollHelper.getScrollOffset(list));
        // At offset 250, row 2 spans 200 to 300 and is cut off at the top, so row 3 is the first
        // row wholly in view.
        assertEquals(3, RecyclerScrollHelper.findVisiblePosition(list, ScrollDirection.NEXT));

        RecyclerScrollHelper.scrollToEnd(list, metrics);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At the end the list can't move further down, and the last row, 29, is in view.
        assertTrue(!list.canScrollVertically(1));
        assertEquals(29, RecyclerScrollHelper.findVisiblePosition(list, ScrollDirection.NEXT));
    }
}
