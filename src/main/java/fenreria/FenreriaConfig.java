package fenreria;

import com.google.gson.h_2;

/**
 * Global configuration holder with one shared instance.
 */
public final class FenreriaConfig

{
    public String appId;
    public String appKey;
    public String appSecret;
    public String sessionToken;
    public h_2 customData;

    public static FenreriaConfig getInstance() {
        return InstanceHolder.instance;
    }

    private abstract static class InstanceHolder {
        private static final FenreriaConfig instance = new FenreriaConfig();
    }
}
