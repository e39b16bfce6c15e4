/*
 * A process-wide singleton of public, mutable device and publisher settings, created by the holder
 * class on the first getInstance call. FenreriaSdk reads publisherFlag from it when the SDK
 * becomes ready.
 */
package fenreria;

import com.google.gson.JsonElement;

public final class FenreriaConfig

{
    public String osVersion;
    public String advertiserId;
    public String sdkVersion;
    public String countryCode;
    public JsonElement publisherFlag;

    public static FenreriaConfig getInstance() {
        return InstanceHolder.instance;
    }

    private abstract static class InstanceHolder {
        private static final FenreriaConfig instance = new FenreriaConfig();
    }
}
