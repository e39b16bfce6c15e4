/*
 * Tests the error factories in b_2 and the show method e through Adapter. Adapter extends k_2 with
 * empty bodies for c, d and f so it can be constructed. Its constructor takes a handler that here
 * appends each reported error to a list.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScarAdapterTest {
    static class Adapter extends k_2 {
        Adapter(d_2 handler) {
            super(handler);
        }

        public void c(Context c, RelativeLayout r, s5.c_2 i, int f, int id, g_2 l) {
        }

        public void d(Context c, s5.c_2 i, h_2 l) {
        }

        public void f(Context c, s5.c_2 i, i_2 l) {
        }
    }

    @Test
    public void errorFactoriesCarryCodeAndIds() {
        // Expected args are the two strings from info followed by the message.
        s5.c_2 info = new s5.c_2("placement", "query");
        b_2 notLoaded = b_2.a(info);
        assertEquals(c_2.AD_NOT_LOADED_ERROR, notLoaded.getCode());
        assertEquals("Cannot show ad that is not loaded for placement placement", notLoaded.getMessage());
        assertArrayEquals(new Object[] {"placement", "query", notLoaded.getMessage()}, notLoaded.getArgs());
        assertEquals("GMA", notLoaded.getDomain());
        assertEquals(c_2.QUERY_NOT_FOUND_ERROR, b_2.g(info).getCode());
        assertEquals(c_2.INTERNAL_SHOW_ERROR, b_2.d(info, "x").getCode());
        assertArrayEquals(new Object[] {"sig"}, b_2.e("sig").getArgs());
    }

    @Test
    public void showReportsNoAdOrShowsTheLoadedOneOnTheMainThread() {
        List<m_2> errors = new ArrayList<>();
        Adapter adapter = new Adapter(errors::add);
        // With a null activity and nothing registered under "placement", the handler must get
        // NO_AD_ERROR with args placement, request id, then the message.
        adapter.e(null, "request", "placement");
        assertEquals(c_2.NO_AD_ERROR, errors.get(0).getCode());
        assertArrayEquals(new Object[] {"placement", "request", "Could not find ad for placement 'placement'."},
                errors.get(0).getArgs());

        List<Activity> shown = new ArrayList<>();
        // Registers a callback under "placement" in the inherited map b.
        adapter.b.put("placement", shown::add);
        Activity activity = new Activity();
        adapter.e(activity, "request", "placement");
        // Nothing is shown until the main looper runs; then the same activity arrives and no
        // further error is added.
        assertEquals(0, shown.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, shown.get(0));
        assertEquals(1, errors.size());
    }
}
