// Stand-in for AppLovin MAX (not served): the SDK's configuration.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        // This stub always returns US, while MAX gives the country it detects for the user.
        return "US";
    }
}
