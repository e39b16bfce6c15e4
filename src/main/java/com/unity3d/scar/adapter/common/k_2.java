/*
 * Base adapter that keeps loaded ads keyed by placement id and shows one on request. It forwards
 * its two callback-based calls to the t5.c_2 object in field a, which must be non-null before a()
 * or b() is called. Showing reports unknown placements to the d_2 handler instead of throwing.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class k_2 implements f_2 {
    protected d_2 d;
    protected t5.c_2 a;
    protected s5.a_2 c;
    /**
     * A concurrent map from placement id to loaded ad; e() only reads it.
     */
    protected Map<String, s5.a_2> b = new ConcurrentHashMap<>();

    public k_2(final d_2 handler) {
        this.d = handler;
    }

    @Override
    public void e(Activity currentActivity, final String placementRequestId, final String placementId) {
        s5.a_2 ad = b.get(placementId);

        // For an unknown placement, the handler receives a NO_AD_ERROR that carries both ids, and
        // nothing is shown.
        if (ad == null) {
            d.handleError(
                    b_2.f(
                            placementId,
                            placementRequestId,
                            "Could not find ad for placement '" + placementId + "'."));
        } else {
            // The ad goes into field c, and the runnable reads c only when it runs, so a second
            // e() call made before then changes which ad is shown.
            c = ad;
            l_2.a(new Runnable() {
                @Override
                public void run() {
                    c.show(currentActivity);
                }
            });
        }
    }

    @Override
    public void a(Context context, boolean testMode, t5.b_2 adCallback) {
        a.a(context, testMode, adCallback);
    }

    @Override
    public void b(Context context, String placement, s5.d_2 options, t5.b_2 adCallback) {
        a.b(context, placement, options, adCallback);
    }
}
