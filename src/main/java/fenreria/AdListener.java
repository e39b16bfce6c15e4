/*
 * Callbacks for an ad's load, click, close and show outcomes; failures carry AdErrorInfo.
 */
package fenreria;

public interface AdListener {
    void onLoadFailed(Ad ad, AdErrorInfo error);

    void onLoaded(Ad ad);

    void onClicked(Ad ad);

    void onClosed(Ad ad);

    void onShowFailed(Ad ad, AdErrorInfo error);
}
