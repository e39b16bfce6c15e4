/*
 * Contract for a per-placement ad: attach a listener, load, check readiness, show and destroy.
 */
package app.ads;

public interface AdHandler {

    void setListener(AdListener listener);

    void destroy();

    boolean isReady();

    void loadAd();

    void show(String entryId);
}
