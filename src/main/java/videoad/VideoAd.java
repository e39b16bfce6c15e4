/*
 * Wraps a server ad item and its video for a single showing. setVideoPath marks it loaded, show
 * opens the player and marks it shown, and a close broadcast carrying the item's sid ends the
 * showing. The shown flag never resets, so after one show isLoaded stays false, and showing is the
 * only input to isExpired.
 */
package videoad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.core.activity.AdPlayerActivity;

import fenreria.ActivityLauncher;
import fenreria.FenreriaSdk;
import fenreria.LifecycleTracker;

/**
 * A video ad from the server: its item, its video (whose URL is the ad id) and, once downloaded,
 * the video file. It can be shown once; while its player is open it counts as expired.
 */
public class VideoAd extends LoadedAd {
    private final AdItem ad;
    private final AdData.VideoComponent video;
    private LoadCallback callback;
    private AdSink sink;
    private String videoPath;
    private boolean shown;
    /**
     * Volatile because the close receiver clears it while isExpired may be read from another
     * thread.
     */
    private volatile boolean showing;

    public VideoAd(AdItem ad, AdData.VideoComponent video) {
        this.ad = ad;
        this.video = video;
    }

    @Override
    public boolean isExpired() {
        return showing;
    }

    @Override
    public boolean isLoaded() {
        // True only between a non-null setVideoPath and the first show.
        return videoPath != null && !shown;
    }

    @Override
    public String getAdId() {
        return video.getUrl();
    }

    @Override
    public AdData.VideoComponent getRequest() {
        return video;
    }

    @Override
    public void setCallback(LoadCallback cb) {
        callback = cb;
    }

    @Override
    public void setSink(AdSink sink) {
        this.sink = sink;
    }

    @Override
    public AdItem getAd() {
        return ad;
    }

    @Override
    public LoadCallback getCallback() {
        return callback;
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * Opens the player over the current activity; the ad stays expired until the player closes.
     */
    @Override
    public void show() {
        Context context = FenreriaSdk.getInstance().getAppContext();
        // Both flags are set before the receiver is registered and the player launched, so from
        // the start of show the ad reads as expired and not loaded.
        shown = true;
        showing = true;
        BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Close broadcasts from other ads carry a different sid and are ignored. The
                // matching one unregisters the receiver, so it acts once; with no matching
                // broadcast, showing stays true.
                if (TextUtils.equals(ad.getSid(), intent.getStringExtra(VideoAdBroadcasts.EXTRA_SID))) {
                    showing = false;
                    context.unregisterReceiver(this);
                }
            }
        };
        IntentFilter filter = new IntentFilter(VideoAdBroadcasts.ACTION_CLOSE);
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // don't reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(closeReceiver, filter);
        }
        LifecycleTracker tracker = FenreriaSdk.getInstance().getLifecycleTracker();
        // The player starts from the tracked current activity when there is one, else from the app
        // context.
        Activity activity = tracker != null ? tracker.getCurrentActivity() : null;
        ActivityLauncher.start(activity != null ? activity : context,
                AdPlayerActivity.createIntent(context, ad, videoPath));
    }
}
