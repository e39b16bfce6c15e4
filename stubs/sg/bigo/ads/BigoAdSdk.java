// Stand-in for Bigo Ads (not served): its initialization calls back on the main looper.
package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.api.AdConfig;

import standins.StandIns;

public class BigoAdSdk {
    public interface InitListener {
        void onInitialized();
    }

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        StandIns.record("Bigo", "initialize");
        StandIns.post(listener::onInitialized);
    }
}
