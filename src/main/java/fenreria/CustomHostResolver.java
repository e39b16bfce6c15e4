/*
 * Swaps a URL's host for an address from a map set through HostResolverProvider, returning null to
 * mean "keep the original". The publisherFlag stored after init can turn the lookup off.
 */
package fenreria;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class CustomHostResolver {
    private Map hostMap;

    /**
     * Maps original hosts to new ones, e.g. "api.vendor.example" to "127.0.0.1:8443".
     */
    void setHostMap(Map hostMap) {
        this.hostMap = hostMap;
    }

    /**
     * 将输入的 URL 请求中的 base url(即 host) 转换为新的地址
     */
    public String resolveHost(String url) {
        // No map gives null, and so does a publisher flag whose string form is "0".
        if (hostMap == null) {
            return null;
        } else if (FenreriaConfig.getInstance().publisherFlag != null && "0".equals(FenreriaConfig.getInstance().publisherFlag.toString())) {
            // publisher is invalid
            Log.e("FenreRia", "invalid publisher, don't use custom host");
            return null;
        }

        String newHost = null;
        String host = null;
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (host == null) {
            return null;
        }

        String address = (String)hostMap.get(host);
        if (address != null && address.contains(".") && !address.startsWith(".")) {
            newHost = address;
        }

        return newHost;
    }
}
