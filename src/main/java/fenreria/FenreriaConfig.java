package fenreria;

import com.google.gson.JsonElement;

/**
 * Global configuration holder with one shared instance.
 */
public final class FenreriaConfig

{
    public String appId;
    public String appKey;
    public String appSecret;
    public String sessionToken;
    public JsonElement customData;

    public static FenreriaConfig getInstance() {
        return InstanceHolder.instance;
    }

    private abstract static class InstanceHolder {
        private static final FenreriaConfig instance = new FenreriaConfig();
    }
}
