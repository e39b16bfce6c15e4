// Stand-in for Unity Ads' SCAR adapter type of this name (not served): a loaded ad.
package s5;

import android.app.Activity;

public interface a_2 {
    void show(Activity activity);
}
