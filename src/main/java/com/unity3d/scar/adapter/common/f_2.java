/*
 * Declares the ad adapter's contract: two calls that report through a t5.b_2 callback, banner,
 * interstitial and rewarded loads that each report to their own listener, and showing a loaded ad
 * by placement in an activity.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public interface f_2 {

    void a(Context context, boolean testMode, t5.b_2 adCallback);

    void b(Context context, String placement, s5.d_2 options, t5.b_2 adCallback);

    void c(Context context, RelativeLayout bannerContainer, s5.c_2 adInfo, int format, int requestId, g_2 bannerAdListener);

    void d(Context context, s5.c_2 adInfo, h_2 interstitialAdListener);

    void e(Activity activity, String adUnitId, String placementId);

    void f(Context context, s5.c_2 adInfo, i_2 rewardedAdListener);
}
