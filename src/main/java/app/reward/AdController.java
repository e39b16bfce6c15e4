/*
 * Lifecycle contract for one ad unit: listen, load, check readiness, show and destroy.
 */
package app.reward;

public interface AdController {

    void setListener(AdListener listener);

    void destroy();

    boolean isReady();

    void loadAd();

    void show(String args);
}
