package videoad;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.AdItem;

/**
 * Ad after loading; its callback links it back to the caller that asked for it.
 */
public abstract class LoadedAd {
    public abstract boolean isExpired();
    public abstract boolean isLoaded();
    public abstract String getAdId();
    public abstract AdData.VideoComponent getRequest();
    public abstract void setCallback(LoadCallback cb);
    public abstract void setSink(AdSink sink);
    public abstract AdItem getAd();
    public abstract LoadCallback getCallback();
    /** Keeps the path of the downloaded video file. */
    public abstract void setVideoPath(String path);
    /** Starts the ad player with the downloaded video. */
    public abstract void show();
}
