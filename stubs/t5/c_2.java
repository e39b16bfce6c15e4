// Stand-in for Unity Ads' SCAR adapter type of this name (not served): the signal collector.
package t5;

import android.content.Context;

public interface c_2 {
    void a(Context context, boolean testMode, b_2 callback);

    void b(Context context, String placement, s5.d_2 options, b_2 callback);
}
