// Stand-in for Bigo Ads (not served): its SDK configuration.
package sg.bigo.ads.api;

public class AdConfig {
    public static class Builder {
        public AdConfig build() {
            return new AdConfig();
        }
    }
}
