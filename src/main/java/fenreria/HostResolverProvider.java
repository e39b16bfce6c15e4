package fenreria;

import java.util.Map;

/**
 * Process-wide entry point; every call goes through the one static resolver.
 */
public class HostResolverProvider {
    private static final CustomHostResolver resolver = new CustomHostResolver();

    public static HostResolverProvider getInstance() {
        return ProviderHolder.instance;
    }

    public String resolveHost(String url) {
        return resolver.resolveHost(url);
    }

    /**
     * Points the SDK's request hosts elsewhere: keys are the hosts in the SDK's URLs, values the
     * host (and port) to use instead.
     */
    public void setHostMap(Map<String, String> hostMap) {
        resolver.setHostMap(hostMap);
    }

    /**
     * The instance is created when this holder class is first touched, which the JVM does once and
     * thread-safely.
     */
    private static abstract class ProviderHolder {
        private static final HostResolverProvider instance = new HostResolverProvider();
    }
}
